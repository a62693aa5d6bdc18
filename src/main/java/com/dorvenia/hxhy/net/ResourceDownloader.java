/*
 * Downloads a list of resources one at a time on an AsyncTask background thread. Each file goes
 * into a per-user temp directory and is then copied to the resource's localPath. Progress is
 * exposed through the public fields currentIndex and progress, and publishProgress carries no
 * values, so listeners read those fields. A resource that is attempted goes into completed, or
 * into failed when an IOException occurs. setResources must be called before execute, because it
 * creates both result lists.
 */
package com.dorvenia.hxhy.net;

import android.os.AsyncTask;

import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ResourceDownloader extends AsyncTask<Object, Void, Void> {

	public final void setResources(List<Resource> resources) {
		this.resources = resources;
		total = resources.size();
		currentIndex = 0;
		progress = 0;
		completed = new ArrayList<Resource>();
		failed = new ArrayList<Resource>();
	}

	public List<Resource> resources;
	public List<Resource> completed;
	public List<Resource> failed;
	public int total = 0;
	public int progress = 0;
	public int currentIndex = 0;

	@Override
	protected Void doInBackground(Object... params) {
		return downloadResources();
	}

	private Void downloadResources() {
		if (this.resources != null)
			for (int i = 0; i < this.resources.size() && !isCancelled(); i++) {
				currentIndex = i;
				progress = 0;
				// Reports the start of resource i with its progress reset to 0.
				publishProgress();
				Resource resource = resources.get(i);

				try {
					URL url = new URL(resource.url);
					URLConnection connection = url.openConnection();
					connection.connect();
					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int lengthOfFile = connection.getContentLength();

					String dirTemp = ResourceManager
							.getTempSubDir(resource.userId);
					File localDir = new File(dirTemp);
					if (!localDir.exists())
						localDir.mkdirs();

					// download the file
					String tmpFile = dirTemp + "/." + resource.name;
					try (InputStream input = new BufferedInputStream(url
							.openStream());
							OutputStream output = new FileOutputStream(tmpFile)) {
						byte data[] = new byte[4098];
						// Counts bytes for this file only. It shadows the field total, which keeps
						// the resource count.
						long total = 0;
						int count;
						while (((count = input.read(data)) != -1)
								&& !this.isCancelled()) {
							total += count;
							// publishing the progress (0 while the length is unknown)
							progress = lengthOfFile > 0 ? (int) ((total * 100.0) / lengthOfFile) : 0;
							publishProgress();
							output.write(data, 0, count);
						}

						// flushing output
						output.flush();
					}

					if (this.isCancelled())
						throw new IOException();

					// copyFile deletes anything at localPath before copying over it.
					ResourceManager.copyFile(tmpFile, resource.localPath);
					ResourceManager.deleteRecursive(new File(tmpFile));

					this.completed.add(resource);

				} catch (IOException e) {
					e.printStackTrace();
					this.failed.add(resource);
				}

			}

		return null;
	}

}
