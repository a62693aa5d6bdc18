/*
 * Draws each tracked photo that has a video, on the GL thread: as its video frame while its player
 * plays, otherwise as the photo with a play, busy or error mark. Loads queued with requestLoad are
 * handed to the players at the start of a frame, where the external video textures are made in the
 * GL context. The frame then walks the tracking results, starts a player the first frame its photo
 * is seen, and pauses each player whose photo is not seen. Every per-player array is indexed by
 * the video index ResourceManager gives for a trackable's name.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dorvenia.hxhy.ar.ArSession;
import com.dorvenia.hxhy.ar.utils.Texture;
import com.dorvenia.hxhy.store.ResourceManager;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.Vec2F;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws each photo in view with its video on it, or with the play, busy or error mark of its player,
 * and plays a video while its photo is in view.
 */
public final class VideoRenderer implements GLSurfaceView.Renderer {
	/**
	 * Maps the quad's corners (-1..1) to texture coordinates 0..1 before texMatrix, and multiplies
	 * positions by scale: scale (1, 0.5) gives a quad of full width and half height.
	 */
	static final String VERTEX = "attribute vec2 position; uniform vec2 scale; uniform mat4 texMatrix; varying vec2 uv;\n"
			+ "void main() { gl_Position = vec4(position * scale, 0.0, 1.0); uv = (texMatrix * vec4(position * 0.5 + 0.5, 0.0, 1.0)).xy; }";
	static final String PHOTO = "precision mediump float; uniform sampler2D tex; varying vec2 uv;\n"
			+ "void main() { gl_FragColor = texture2D(tex, uv); }";
	static final String VIDEO = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float; uniform samplerExternalOES tex; varying vec2 uv;\n"
			+ "void main() { gl_FragColor = texture2D(tex, uv); }";
	/** Texture rows run top down: flips v. */
	static final float[] FLIP = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
	/**
	 * Four corners of two floats each (32 bytes), in triangle-strip order: bottom left, bottom
	 * right, top left, top right.
	 */
	static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
			.put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});

	public Vec2F[] targetSizes;
	public int[] textureIds;
	public boolean isActive = false;
	final VideoPlayback videoPlayback;
	private Vector textures;
	final VideoPlayer[] players;
	final String[] loadPaths;
	final int[] loadSeeks;
	final boolean[] loadPlays;
	/** Whether each video was started since its photo came into view. */
	final boolean[] started;
	/** The mark last drawn on each photo: 0 play, 1 busy, 2 error, -1 none (its video drawn). */
	final int[] marks;
	private final float[] videoMatrix = new float[16];
	private int photoProgram;
	private int videoProgram;

	public VideoRenderer(VideoPlayback videoPlayback, ArSession arSession) {
		this.videoPlayback = videoPlayback;
		int count = VideoPlayback.playerCount;
		targetSizes = new Vec2F[count];
		textureIds = new int[count];
		players = new VideoPlayer[count];
		loadPaths = new String[count];
		loadSeeks = new int[count];
		loadPlays = new boolean[count];
		started = new boolean[count];
		marks = new int[count];
		for (int i = 0; i < count; i++) {
			targetSizes[i] = new Vec2F();
		}
	}

	public final void setTextures(Vector textures) {
		this.textures = textures;
	}

	public final void setVideoPlayer(int index, VideoPlayer player) {
		players[index] = player;
	}

	/** The next frame loads path into that player, at seekPosition, playing it at once when play is set. */
	public final synchronized void requestLoad(int index, String path, int seekPosition, boolean play) {
		// Synchronized with loadRequested, so a frame never pairs a path with another request's
		// seek or play flag; a second request before the next frame replaces the first.
		loadPaths[index] = path;
		loadSeeks[index] = seekPosition;
		loadPlays[index] = play;
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Each photo and mark texture is uploaded into the new context, its GL name written into
		// the texture's own textureID; null entries are skipped.
		for (Object o : textures) {
			Texture texture = (Texture) o;
			if (texture != null) {
				GLES20.glGenTextures(1, texture.textureID, 0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureID[0]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.width, texture.height, 0,
						GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.data);
			}
		}
		photoProgram = program(PHOTO);
		videoProgram = program(VIDEO);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// A new GL context: the video textures are made anew at the next loads
		for (int i = 0; i < textureIds.length; i++) {
			textureIds[i] = -1;
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		if (!isActive) {
			return;
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Pending loads run here, before tracking begins, on the thread whose GL context owns the
		// video textures.
		loadRequested();
		State state = Renderer.getInstance().begin();
		// Made anew each frame: a player whose photo no tracking result named stays false and is
		// paused below.
		boolean[] inView = new boolean[players.length];
		for (int r = 0; r < state.getNumTrackableResults(); r++) {
			Trackable trackable = state.getTrackableResult(r).getTrackable();
			int i = ResourceManager.getInstance(videoPlayback).indexOfVideo(trackable.getName());
			if (i >= 0) {
				inView[i] = true;
				targetSizes[i].setData(trackable.getSize().getData());
				// started takes play()'s answer, so while the video is not yet loaded, play is
				// tried again on each frame the photo is in view.
				if (!started[i]) {
					started[i] = players[i].play(false, -1);
				}
				draw(i);
			}
		}
		for (int i = 0; i < players.length; i++) {
			if (!inView[i]) {
				started[i] = false;
				// With started reset, the video is started again when its photo comes back; pause
				// does nothing to a player that is not playing.
				players[i].pause();
			}
		}
		Renderer.getInstance().end();
	}

	private synchronized void loadRequested() {
		for (int i = 0; i < players.length; i++) {
			if (loadPaths[i] != null) {
				// -1 marks a player without an external texture in this context; once made, it is
				// reused by that player's later loads.
				if (textureIds[i] == -1) {
					GLES20.glGenTextures(1, textureIds, i);
					GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[i]);
					GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				}
				players[i].load(loadPaths[i], textureIds[i], loadSeeks[i], loadPlays[i]);
				// Cleared so each request loads only once, and started is reset so the new video
				// is started when its photo is next in view.
				loadPaths[i] = null;
				started[i] = false;
			}
		}
	}

	/** The photo with the mark its player's state calls for, or the video while it plays. */
	private void draw(int i) {
		float[] size = targetSizes[i].getData();
		// Both scales are divided by the longer side: a 200 by 100 target gives (1, 0.5).
		float max = Math.max(size[0], size[1]);
		PlaybackState state = players[i].getStatus();
		if (state == PlaybackState.PLAYING) {
			players[i].updateVideoData(videoMatrix);
			quad(videoProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[i], size[0] / max, size[1] / max, videoMatrix);
			marks[i] = -1;
			return;
		}
		// READY, PAUSED and REACHED_END show the play mark (0), NOT_READY the busy mark (1), ERROR
		// the error mark (2).
		marks[i] = state == PlaybackState.NOT_READY ? 1 : state == PlaybackState.ERROR ? 2 : 0;
		photo((Texture) textures.get(i), size[0] / max, size[1] / max);
		float markSize = Math.min(size[0], size[1]) / max / 3;
		// The three marks are the last textures, in play, busy, error order, so size - 3 + mark
		// picks one: with four textures, mark 1 is index 2. The mark is a square a third of the
		// shorter side's scale: 200 by 100 gives 0.5 / 3, about 0.167.
		photo((Texture) textures.get(textures.size() - 3 + marks[i]), markSize, markSize);
	}

	private void photo(Texture texture, float scaleX, float scaleY) {
		if (texture != null) {
			// FLIP turns v into 1 - v: uv (0.5, 0.25) samples (0.5, 0.75).
			quad(photoProgram, GLES20.GL_TEXTURE_2D, texture.textureID[0], scaleX, scaleY, FLIP);
		}
	}

	private static void quad(int program, int target, int texture, float scaleX, float scaleY, float[] texMatrix) {
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, texture);
		int position = GLES20.glGetAttribLocation(program, "position");
		// put() left the buffer's position at its end and the attribute pointer reads from the
		// current position, so it is set back to 0 on every draw.
		QUAD.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "scale"), scaleX, scaleY);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int program(String fragment) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
