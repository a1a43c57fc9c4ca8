/*
 * Keeps one remote picture in a local cache directory, naming the cached file after the uppercase
 * hex MD5 of its URL. exists downloads the picture through saveImage when no non-empty cached file
 * is found, getBitmap decodes that file, and deleteFromCache removes it. Every disk method takes
 * the cache directory as a parameter, so callers must pass the same directory each time to reach
 * the same file.
 */
package fr.zenletec.android.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Picture {

	private static final String TAG = "LCP-Picture";

	private static final int BUFFER_SIZE = 8192;
	
	/**
	 * Cache file name; null when MD5 is unavailable, in which case exists reports false without
	 * touching the disk.
	 */
	private String id;
	private final String pictureUrl;

	public String getPictureUrl() {
		return pictureUrl;
	}
	
	/**
	 * Hashes the URL's bytes in the platform default charset with MD5 and writes the 16-byte
	 * digest as 32 uppercase hex digits.
	 */
	private static final String computeSum(String input)
		      throws NoSuchAlgorithmException {

		      if (input == null) {
		        throw new IllegalArgumentException("Input cannot be null!");
		      }

		      // Get byte array
		      //
		      StringBuffer sbuf = new StringBuffer();
		      MessageDigest md = MessageDigest.getInstance("MD5");
		      byte[] raw = md.digest(input.getBytes());

		      // Create string buffer with MD5 hex representation.
		      //
		      for (int i = 0; i < raw.length; i++) {
		        int c = raw[i];
		        // Maps a negative signed byte to its unsigned value: for -1, abs gives 1, minus 1
		        // gives 0, and 0 ^ 0xFF gives 255, written FF; for -128 the result is 128.
		        if (c < 0) {
		          c = Math.abs(c)-1;
		          c ^= 0xFF;
		        }
		        // Pad it with a leading 0 to make it 2 digits
		        String block = toHex(c >>> 4) + toHex(c & 0x0F);
		        sbuf.append(block);
		      }
		      return sbuf.toString();
		}

		/**
		 * Turns one nibble (0 to 15) into a digit: 3 gives '3', 10 gives 'A', 15 gives 'F'.
		 */
		private static final String toHex(int s) {
		  if (s < 10) {
		    return new StringBuffer().append((char)('0' + s)).toString();
		  }
		  else {
		    return new StringBuffer().append((char)('A' + (s-10))).toString();
		  }
		}
		
	public Picture(String pictureUrl) {
		this.pictureUrl = pictureUrl;
		
		// Try to compute MD5
		try {
			this.id = computeSum(pictureUrl);
		} catch (NoSuchAlgorithmException e) {
			this.id = null;
			Log.w(TAG, e.toString());
		}
	}
	
	/**
	 * When no non-empty cached file is found, this downloads it on the calling thread before
	 * answering, so a call can block on the network.
	 */
	public boolean exists(File pictureCache) {
		boolean fileExists = false;

		if (id != null) {
			File found = createFile(pictureCache);
			fileExists = found.exists() && found.length() > 0;
			
			// Download and save image
			if (!fileExists) {
				Log.d(TAG, "Picture with id=" + id + " doesn't exists yet");
				saveImage(pictureCache);
				// Check if file exists
				found = createFile(pictureCache);
			} 

			// After a download attempt the answer comes from exists() alone, whatever saveImage
			// returned.
			fileExists = found.exists();
		} 
		
		return fileExists;
	}
	
	public void deleteFromCache(File pictureCache){
		File pictureFile = createFile(pictureCache);
		
		if (pictureFile.delete())
			Log.i(TAG, "Picture " + this.id + " was deleted from cache.");
		else
			Log.w(TAG, "Picture " + this.id + " was NOT deleted from cache.");
	}
	
	private File createFile(File pictureCache) {
		return new File(pictureCache, id);
	}
	
	/**
	 * Returns null when the cached file is missing, when BitmapFactory cannot decode it, or when
	 * decoding runs out of memory.
	 */
	public Bitmap getBitmap(File pictureCache) {
		Bitmap bitmap = null;
		
		File found = createFile(pictureCache);
		Log.d(TAG, "get bitmap: " + found);
		
		if (found == null) {
			return bitmap;
		}
		
		try {
			if (!found.exists()) {
				Log.d(TAG, "File does not exists. Name: " + found.getAbsolutePath());
				return bitmap;
			}

			bitmap = BitmapFactory.decodeFile(found.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Try to create bitmap for picture " + pictureUrl);
			return null;
		}
		
		return bitmap;
	}

	/**
	 * Download a picture and save it on device memory
	 */
	public boolean saveImage(File cacheDirectory) {
		boolean isSaved = true;
		
		URL url;
		try {
			url = new URL(pictureUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG, "Invalid url: " + pictureUrl + ". Got: " + e);
			return false;
		}
		
		File pictureFile = createFile(cacheDirectory);
		// A non-empty cached file counts as already saved, so nothing is downloaded; an empty one
		// is overwritten.
		if (pictureFile.exists() && pictureFile.length() > 0) {
			return isSaved;
		}

		InputStream input = null;
		OutputStream output = null;
		try {
			Log.d(TAG, String.format("Download image from: %s and saving to %s", pictureUrl, pictureFile));
			long start = System.currentTimeMillis();
			input = new BufferedInputStream(url.openConnection().getInputStream(),
					BUFFER_SIZE);

			output = new FileOutputStream(pictureFile);
			
			// Save file to disk
			int data;
			// Reads one byte per call; the 8192-byte buffer keeps most of these reads in memory.
			while ((data = input.read()) != -1) {
				output.write(data);
			}
			Log.d(TAG, "Picture from " + pictureUrl + "  downloaded in " + (System.currentTimeMillis() - start) + "ms. File size is " + pictureFile.length() + "bytes");
		} catch (FileNotFoundException e) {
			// Catch FileNotFoundException separately because it means
			// probably cache not available.
			Log.e(TAG, "Cannot create file: '" + pictureFile + "' Got: " + e);
			
			// Removes any partial file so the length check in exists does not later take a
			// truncated download for a cached picture.
			pictureFile.delete();
			isSaved = false;
		} catch (IOException e) {
			// Clean-up
			Log.e(TAG, "Unable to save file: '" + e);
			
			pictureFile.delete();
			isSaved = false;
		} finally {
			// Each stream is closed on its own, and either may still be null when the failure came
			// before it was opened.
			silentlyCloseStream(input);
			silentlyCloseStream(output);
		}
		
		return isSaved;
	}
	
	/**
	 * Permits to close a stream without throw exception.
	 * @param stream
	 */
	private static void silentlyCloseStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.w(TAG, "Unable to close stream: " + e);
			}
		}
	}
}
