package com.android.flashmemory.util;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.zip.CRC32;

public class StringUtils {

	/**
	 * Any failure, such as a null userName, is swallowed and yields 0. Otherwise the result is the
	 * unsigned 32-bit CRC held in a long, from 0 to 4294967295.
	 */
	public static long computeCrc32(String userName) {
		
		long checksum = 0;
		
		try {
			CRC32 crc = new CRC32();
			byte[] bytes = userName.getBytes("UTF-8");
			
			if(bytes != null){
				crc.update(bytes);
			}
			
			checksum = crc.getValue();
		} catch (Exception e) {
		}
		
		return checksum;
	}

	/**
	 * 由int的ip地址生成同网段中以".1"结尾的地址
	 * 
	 * @param i
	 * @return
	 */
	public static String intToIp(int i) {
		return (new StringBuffer()).append(String.valueOf(i & 255))
				.append(".").append(String.valueOf((i & 65535) >>> 8)).append(".")
				.append(String.valueOf((i & 16777215) >>> 16)).append(".")
				.append(1).toString();
	}
	
	/**
	 * format the size by integer
	 * @param value
	 * @return
	 */
	public static String formatSize(long value){
		return formatFileSize(Long.valueOf(value).toString());
	}

	/**
	 * build the server URL by JunkItem
	 * 
	 * @param jItem
	 * @return
	 */
	public static String buildServerUrl(JunkItem jItem) {
		String sUrl = null;

		try {
			// The port is fixed. A null jItem is caught and gives null.
			sUrl = "http://" + jItem.getCaption() + ":5678"; 
		} catch (Exception e) {
			FmLog.printError("getServerUrlByConnect error: e->"
					+ e.getMessage());
		}
		return sUrl;
	}

	/**
	 * build the relative path "folder/name.ext" of a media file
	 * 
	 * @param mediaFile
	 * @return
	 */
	public static String buildFilePath(MediaFile mediaFile) {

		// album name
		StringBuilder sb = new StringBuilder();
		
		// Uses the artist when present, otherwise the name of the folder holding the file.
		String albumName = mediaFile.getArtist();
		if (albumName == null) {
			albumName = FileUtils.getFolderName(mediaFile.getPath());
		}

		sb.append(FileUtils.toDirName(albumName));

		// file name
		sb.append("/").append(mediaFile.displayName);
		
		// An extension from the path is added only when the display name has no dot.
		if(!mediaFile.displayName.contains(".")){
			String ext = getFileExtension(mediaFile.getPath());
			sb.append(".").append(ext);
		}
		return sb.toString();
	}

	/**
	 * byte[] to Hex in Java
	 * @param b
	 * @return
	 */
	public static String bytesToHex(byte[] b) {
		String rsb = "";
		for (Byte ba : b) {
			// Masking with 0xFF keeps negative bytes to two lowercase digits, e.g. -1 gives "ff"
			// rather than a sign-extended value.
			rsb += String.format("%02x", ba & 0xFF);
		}
		return rsb;
	}
	
	/**
	 * get a sub string after first '-'
	 * 0b3e51d88522f3899548b2b8a4e0270b4575f22c-Recording_0001( 11).m4a
	 * = Recording_0001( 11).m4a
	 * @return
	 */
	public static String substringAfterDash(String s){
		// Without a dash, indexOf gives -1, so the whole string is returned.
		return s.substring(s.indexOf("-") + 1);
	}
	
	/**
	 * format file size to short string
	 * @param size
	 * @return
	 */
	public static String formatFileSize(String size){

		Float fSize = Float.parseFloat(size);
		int kb = 1024;
		int mb = kb * kb;
		String unit = "", value = "";

		DecimalFormat df = new DecimalFormat("0.0");

		StringBuilder sb = new StringBuilder();
		
		// Worked values: 5242880 gives "5.0MB", 2048 gives "2KB", 1536 gives "1536B" because the
		// truncated KB count must exceed 1, and exactly 1048576 gives "1024KB".
		if (fSize / mb > kb) {
			unit = "GB";
			value = df.format(fSize / mb / kb);
		} else if (fSize / mb > 1) {
			unit = "MB";
			value = df.format(fSize / mb);
		} else if ((int) (fSize / kb) > 1) {
			unit = "KB";
			value = (int) (fSize / kb) + "";
		} else {
			unit = "B";
			value = fSize.intValue() + "";
		}

		sb.append(value);
		sb.append(unit);

		return sb.toString();
	}
	
	
	/**
	 * get the file extension
	 * @param name
	 * @return
	 */
	public static String getFileExtension(String name) {
	     // With no dot the fallback is returned, like a found extension, without a leading dot.
	     String fileExtension = "xxx";
	     int startOfExtension = name.lastIndexOf('.');
	     if(startOfExtension >= 0){
	         fileExtension = name.substring(startOfExtension+1); 
	     	}
	     return  fileExtension;
	    }
	
	/**
	 * get the file name after the last '/'
	 * @param name
	 * @return
	 */
	public static String getFileName(String name) {
	     String fileName = null;
	     // Returns null when the name has no '/'.
	     int startOfFileName = name.lastIndexOf('/');
	     if(startOfFileName >= 0){
	         fileName = name.substring(startOfFileName+1); 
	     	}
	     return  fileName;
	    }
	
		public static int getStorageType(String resId) {
		// 256: unknown, 257: phone storage, 258: SD card
		int type = 256;
		if (resId != null) {
			if (resId.startsWith("S#TS")) {
				type = 257;
			} else if (resId.startsWith("S#TD")) {
				type = 258;
			}
		}
		return type;
	}

	/**
	 * Returns 32 lowercase hex digits, or "" if hashing fails. The bytes use the platform default
	 * charset.
	 */
	public static String md5(String pwd)
	{
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md5 = StringUtils.bytesToHex(md.digest(pwd.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}
	
	/**
	 * Returns true if the string is not null and not only whitespace.
	 *
	 * @param str the string to be examined
	 * @return true if str is not null and has a non-whitespace character
	 */
	public static boolean isNotBlank(String str) {
		return str == null || str.matches("\\s*") ? false : true;
	}
}
