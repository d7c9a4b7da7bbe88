/*
 * Static helpers for the app's local files: recursive deletion, renaming, copying, reading files
 * or streams into bytes or text, writing strings, Base64 encoding of file contents, and picking a
 * cache path for a video URL. Copying and string writing both pass through writeToOutputStream,
 * which pumps a stream in 4096-byte chunks and leaves closing the streams to its callers. Errors
 * are printed and reported as false or null rather than thrown.
 */
package com.fenvemex.skybo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.lib.util.Base64;
import com.android.common.lib.util.EncryptUtils;
import com.android.common.lib.util.system.AndroidUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class MyFileUtils {
	
	/**
	 * 4 << 10 is 4096 bytes, the chunk size used by the stream-copy and stream-read loops.
	 */
	private static final int CACHE_SIZE = 4 << 10;
	
	public static final String DIR_VIDEO_CACHE = "cache_video";
	
	public static final String FILE_TYPE_PNG = "png";
	public static final String FILE_TYPE_JPG = "jpg";
	
	/**
	 * Walks the tree depth first and deletes only regular files, so directory entries themselves
	 * stay in place and a folder is emptied rather than removed. A null or non-existent path does
	 * nothing.
	 */
	public static void deleteFile(File f) {
		if(f == null || !f.exists()) return;
		
		if(f.isDirectory()) {
			File[] files = f.listFiles();
			for(File file : files) {
				deleteFile(file);
			}
		} else if(f.isFile()) {
			f.delete();
		}
	}
	
	public static void deleteFile(String fileName) {
		if(!TextUtils.isEmpty(fileName)) {
			File f = new File(fileName);
			deleteFile(f);
		}
	}
	
	/**
	 * Creates the parent folders of a path by cutting at the last '/', so "a/b/c.txt" creates
	 * "a/b". A name with no '/' creates nothing.
	 */
	public static void makeDirs(String fileName) {
		int indexDivider = fileName.lastIndexOf('/');
		if(indexDivider > -1) {
			String sFolder = fileName.substring(0, indexDivider);
			File f = new File(sFolder);
			if(!f.exists()) {
				f.mkdirs();
			}
		}
	}
	
	/**
	 * newName is taken as a full path, not as a name inside f's folder, so this can also move the
	 * file; the result is File.renameTo's.
	 */
	public static boolean renameFile(File f, String newName) {
		File newFile = new File(newName);
		return f.renameTo(newFile);
	}
	
	public static boolean renameFile(String oldName, String newName) {
		File oldFile = new File(oldName);
		return renameFile(oldFile, newName);
	}
	
	/**
	 * An empty or missing source returns false without touching target, since length() is 0 in
	 * both cases. Otherwise target is deleted first and then overwritten with the source bytes,
	 * and true means the whole copy finished and was flushed.
	 */
	public static boolean copyFile(File src, File target) {
		boolean result = false;
		if(src != null && 0 != src.length() && target != null) {
			deleteFile(target);
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(src);
				fos = new FileOutputStream(target);
				
				result = writeToOutputStream(fos, fis);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Allocates one array sized to the file length and fills it with a single read call. An empty
	 * or missing file gives null, and so does any I/O error.
	 */
	public static byte[] readFileData(File f) {
		byte[] data = null;
		
		if(f != null && 0 < f.length()) {
			
			data = new byte[(int) f.length()];
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(f);
				fis.read(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				data = null;
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return data;
	}
	
	/**
	 * Reads text with FileReader's default charset in 4096-char blocks. Returns null if the file
	 * can't be opened or read, and an empty string for an empty file.
	 */
	public static String readFileString(File f) {
		String s = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			char[] buffer = new char[4096];
			FileReader reader = new FileReader(f);
			int len = 0;
			
			while(true) {
				len = reader.read(buffer, 0, 4096);
				
				if(len == -1) {
					reader.close();
					break;
				}
				
				sb.append(buffer, 0, len);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return s;
		} catch (IOException e) {
			e.printStackTrace();
			return s;
		}
		
		s = new String(sb);
		
		return s;
	}
	
	/**
	 * The whole stream is decoded at once with the platform default charset, so a character
	 * split across two chunks stays whole. The stream is not closed here. Returns null on an I/O
	 * error.
	 */
	public static String readInputStreamString(InputStream is) {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] buffer = new byte[CACHE_SIZE];
		int bufferLen = 0;
		try {
			while((bufferLen = is.read(buffer, 0, buffer.length)) != -1) {
				sb.write(buffer, 0, bufferLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return new String(sb.toByteArray());
	}
	
	/**
	 * Returns true only after every chunk was written and the output flushed, and false if either
	 * stream is null. Neither stream is closed here.
	 */
	public static boolean writeToOutputStream(OutputStream os, InputStream is) {
		boolean result = false;
		
		if(os != null && is != null) {
			byte[] buffer = new byte[CACHE_SIZE];
			int len = 0;
			
			try {
				while(true) {
					len = is.read(buffer);
					
					if(len == -1) {
						break;
					}
					
					os.write(buffer, 0, len);
				}
				
				os.flush();
				
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Encodes data with the named charset into memory and copies it into out, replacing any
	 * existing content. An unknown encoding or a file that can't be opened is only printed.
	 */
	public static void wirteStringToFile(File out, String data, String encoding) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(out);
			
			// write file content;
			ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes(encoding));
			writeToOutputStream(os, is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the whole file through readFileData, so an empty or unreadable file returns null
	 * rather than an empty string.
	 */
	public static String fileToBase64(File f) {
		if(f != null) {
			byte[] data = readFileData(f);
			if (data != null) {
				return Base64.encode(data);
			}
		}
		
		return null;
	}
	
	public static String imageFileToBase64(File f, String fileType) {
		
		return fileToBase64(f);
	}
	
	public static String pngFileToBase64(File f) {
		return imageFileToBase64(f, FILE_TYPE_PNG);
	}
	
	public static String jpgFileToBase64(File f) {
		return imageFileToBase64(f, FILE_TYPE_JPG);
	}
	
	/**
	 * Uses the external cache when the card is mounted, otherwise the internal cache, and builds
	 * cache_video/<first char of MD5>/<MD5>.mp4. For a hash starting 3f2a the path is
	 * cache_video/3/3f2a….mp4. Returns null if a folder could not be made; the video file itself
	 * is not created.
	 */
	public static File getVideoFile(Context context, String url) {
		
		File fileDirectory = null;
		File videoDir = null;
		File videoMd5Dir = null;
		
		File externalCacheDir = null;
		
		File result = null;
		
		if(AndroidUtil.isSDCardMounted()) {
			externalCacheDir = context.getExternalCacheDir();
		} else {
			externalCacheDir = context.getCacheDir();
		}
		
		fileDirectory = externalCacheDir;
		
		videoDir = new File(fileDirectory.getAbsolutePath() + File.separator + DIR_VIDEO_CACHE);
		
		if(!videoDir.exists()) {
			videoDir.mkdir();
		}
		
		if(videoDir.exists()) {
			
			// Lower-casing keeps the folder and file name stable for a given URL whatever letter
			// case the hash comes back in.
			String md5 = EncryptUtils.toMD5(url).toLowerCase(Locale.getDefault());
			
			videoMd5Dir = new File(videoDir.getAbsolutePath() + File.separator + md5.charAt(0));
		
			if(!videoMd5Dir.exists()) {
				videoMd5Dir.mkdir();
			}
			
			if(videoMd5Dir.exists()) {
				result = new File(videoMd5Dir.getAbsolutePath() + File.separator + md5 + ".mp4");
			}
		}
		
		return result;
	}
	
	
	
}
