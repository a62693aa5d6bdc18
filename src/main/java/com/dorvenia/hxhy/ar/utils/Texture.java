/*
 * Holds an image as tightly packed RGBA bytes in a direct buffer along with its size, loaded from
 * an asset or from ARGB pixel ints; the renderer fills textureID when it uploads the data.
 */
package com.dorvenia.hxhy.ar.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image's pixels as RGBA bytes, for the renderer to upload as an OpenGL texture.
 */
public final class Texture {
	public int width;
	public int height;
	public ByteBuffer data;
	public final int[] textureID = new int[1];

	public static Texture loadFromPixels(int[] argb, int width, int height) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(argb.length * 4).order(ByteOrder.nativeOrder());
		for (int pixel : argb) {
			// Each ARGB int becomes four bytes in R, G, B, A order, each cast keeping the low 8
			// bits: 0x80FF2010 gives FF, 20, 10, 80.
			buffer.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
		}
		// Rewound so the upload reads from the first byte.
		buffer.rewind();

		Texture texture = new Texture();
		texture.width = width;
		texture.height = height;
		texture.data = buffer;
		return texture;
	}

	/** null when the asset can't be read as an image. */
	public static Texture loadFromAssets(String fileName, AssetManager assets) {
		Bitmap bitmap = null;
		try {
			InputStream in = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException e) {
			Log.e("HXHY Video playback", "Failed to read texture " + fileName);
		}
		// Covers both a failed read and a stream BitmapFactory could not decode.
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return loadFromPixels(pixels, width, height);
	}
}
