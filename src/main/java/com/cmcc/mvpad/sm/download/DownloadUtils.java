/*
 * Static helpers for a download feature: checking and deleting files and folders, formatting byte
 * counts and durations as display text, packing a display name and content ID into one file name
 * and splitting it back, finding cover images or description files in the download folder, and
 * probing a URL's total size over HTTP. getFilesize sends a ranged request and, on a 206 reply,
 * hands the connection to getFileTotalSize, which reads the total from headers collected by
 * getHttpResponseHeader. getFileParentPath searches the recursive listing from getFileList, and
 * delFolder and delAllFile call each other to empty a tree before removing it. No state is kept
 * apart from the static logger.
 */
package com.cmcc.mvpad.sm.download;

import com.cmcc.mvpad.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtils {
  static MyLogger logger = MyLogger.getLogger();
    public static boolean isFileExist(String filepath) {
        logger.e("=======isFileExist======="+filepath);
        File file = new File(filepath);
        return file.exists();
    }
    /**
     * 返回SD卡的路径
     * @return
     */
    public static String getExternalStoragePath() {
        // Returns null when storage is not mounted or its root is not writable, so callers must
        // handle null before building paths.
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state) && android.os.Environment.getExternalStorageDirectory().canWrite()) {
            return android.os.Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }
    /**
    * 转换文件大小
    * 
    * @param file
    * @return
    */
   public static String fileSizeMsg(File file) {
       // Stays "" when the path is a directory or does not exist.
       String fileSizeString = "";
       if (file.isFile()) {
           long filesize = file.length();
           if (filesize >= 1024 * 1024 * 1024) {
               int subIndex = 0;
               // subIndex is the position of the decimal point in the float's text; appending
               // "000" guarantees two digits after it, so substring(0, subIndex + 3) truncates
               // rather than rounds to two decimals, e.g. 1536 bytes gives "1.5" then "1.5000"
               // then "1.50KB".
               subIndex = (String.valueOf((float) filesize / (1024 * 1024 * 1024))).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / (1024 * 1024 * 1024)) + "000").substring(0,
                       subIndex + 3) + "GB";

           } else if (filesize >= 1024 * 1024) {
               int subIndex = 0;
               subIndex = (String.valueOf((float) filesize / (1024 * 1024))).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / (1024 * 1024)) + "000").substring(0, subIndex + 3)
                       + "MB";

           } else if (filesize >= 1024) {
               int subIndex = 0;
               subIndex = (String.valueOf((float) filesize / 1024)).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / 1024) + "000").substring(0, subIndex + 3) + "KB";
           } else if (filesize < 1024) {
               fileSizeString = String.valueOf(filesize) + "B";
           }
       }
       return fileSizeString;
   }
   /**
    * 将下载字节转化成大小
    * @param filesize
    * @return
    */
   public static String getFileSizeMsg(long filesize) {
       // Same thresholds and truncation as fileSizeMsg but on a raw byte count; the last branch
       // catches everything below 1024, negatives included, so the result is never empty, e.g.
       // 5242880 gives "5.0000" cut to "5.00MB".
       String fileSizeString = "";
           if (filesize >= 1024 * 1024 * 1024) {
               int subIndex = 0;
               subIndex = (String.valueOf((float) filesize / (1024 * 1024 * 1024))).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / (1024 * 1024 * 1024)) + "000").substring(0,
                       subIndex + 3) + "GB";

           } else if (filesize >= 1024 * 1024) {
               int subIndex = 0;
               subIndex = (String.valueOf((float) filesize / (1024 * 1024))).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / (1024 * 1024)) + "000").substring(0, subIndex + 3)
                       + "MB";

           } else if (filesize >= 1024) {
               int subIndex = 0;
               subIndex = (String.valueOf((float) filesize / 1024)).indexOf(".");
               fileSizeString = (String.valueOf((float) filesize / 1024) + "000").substring(0, subIndex + 3) + "KB";
           } else if (filesize < 1024) {
               fileSizeString = String.valueOf(filesize) + "B";
           }
       return fileSizeString;
   }
   public static String timeFormarter(long time){
       // t counts tenths of a second, so one displayed second equals 1,000,000 input units; e.g.
       // 3725000000 gives t = 37250, hours 1, remainder 1250, minutes 2, remainder 50, seconds 5,
       // so "01:02:05".
       long t = time/100000;
       int unit = 10;// 每秒对应的单位数
       String timestr ="";
       int temp=0;
       long tmp=0;
       tmp = t/(unit*3600);
       timestr = formatNumber(tmp,2,true)+":";
       // The remainder after whole hours is below 36000, so the int cast cannot overflow.
       temp =  (int) (t - unit*3600*tmp);
       tmp = temp/(unit*60);
       timestr +=  formatNumber(tmp,2,true)+":";
       temp = (int) (temp - unit*60*tmp);
       tmp = temp/unit;
       // Tenths left in temp are dropped; hours are padded but not capped, so 100 hours or more
       // shows three digits.
       timestr +=  formatNumber(tmp,2,true);
       return timestr;
   }
   /**
    * Pads with zeros on the left when isprifix is true, otherwise on the right, until the text
    * reaches len; text already that long or longer, such as "-5" or "123" for len 2, is returned
    * unchanged.
    */
   private static String formatNumber(long num,int len,boolean isprifix){
       StringBuffer retSB = new StringBuffer();
       retSB.append(num);
       if(isprifix){
           while(retSB.length()<len){
               retSB.insert(0, '0');
           }
       }else{
           while(retSB.length()<len){
               retSB.append('0');
           }
       }
       return retSB.toString();
   }
    
   /**
    * 工具方法，用于视频播放位置时间显示
    * @param timeMs
    * @return
    */
   public static String stringForTime(long timeMs) {
       StringBuilder mFormatBuilder = new StringBuilder();
       Formatter mFormatter = new Formatter();
       // Milliseconds are truncated to whole seconds; hours appear unpadded only when non-zero, so
       // 3725000 gives "1:02:05" and 65000 gives "01:05".
       long totalSeconds =timeMs / 1000;
       long seconds = totalSeconds % 60;
       long minutes = (totalSeconds / 60) % 60;
       long hours = totalSeconds / 3600;
       mFormatBuilder.setLength(0);
       if (hours > 0) {
           return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
       } else {
           return mFormatter.format("%02d:%02d", minutes, seconds).toString();
       }
   }
   public static void deleteFile(String path) {
       File file = new File(path);
       if (file.exists()) {
           // The boolean result is ignored, and File.delete does not remove a directory that still
           // has entries.
           file.delete();
       }
   }
   /**
    * 获取指定名称的文件的父目录
    * @param filepath
    * @param fileName
    * @return
    */
   public static String getFileParentPath(String filepath, String fileName) {
       // Returns filepath unchanged unless it is an existing directory, fileName is non-blank and
       // some file in the tree has exactly that name, in which case the match's parent directory
       // is returned.
       MyLogger.getLogger().d(">>>>>>>>>> fileName = "+fileName);
       String PARENT_FILE_PATH = filepath;
       File file = new File(PARENT_FILE_PATH);
       if (!file.exists()) {
           return PARENT_FILE_PATH;
       }
       if (!file.isDirectory()) {
           return PARENT_FILE_PATH;
       }
       if (fileName == null || "".equals(fileName.trim())) {
           return PARENT_FILE_PATH;
       }
       // The listing descends into subdirectories, so a match can be nested; the first match in
       // listing order wins, and File.list gives no guaranteed order.
       List<File> fileList = getFileList(PARENT_FILE_PATH);
       if (fileList != null) {
           for (File fileItem : fileList) {
               MyLogger.getLogger().d(">>>>>>>>>> fileItem = "+fileItem.getName());
               MyLogger.getLogger().d(">>>>>>>>>> fileItem.getParent() = "+fileItem.getParent());
               // The comparison is exact and case-sensitive, and uses fileName untrimmed although
               // only the trimmed form was checked for blankness.
               if (fileName.equals(fileItem.getName())) {
                   return fileItem.getParent();
               }
           }
       }
       return PARENT_FILE_PATH;
   }
   /**
    * 基于根节点,获取指定路径下的所有文件
    * @param path
    * @return
    */
   public static List<File> getFileList(String path) {
         // Null is returned only for a null, empty or missing path; an existing plain file yields
         // an empty list, because File.list returns null for it.
         if (path == null || "".equals(path)) return null;
         File root = new File(path);
         if (!root.exists()) return null;
       List<File> fileList = new ArrayList<File>();     
         String[] tempList = root.list(); 
         File temp = null;     
         for (int i = 0; tempList != null && i < tempList.length; i++) {         
             String tempPath = "";
             if (path.endsWith(File.separator)) {
                 tempPath = path + tempList[i];
             } else {        
                 tempPath = path + File.separator + tempList[i];
             }
             temp = new File(tempPath);
             // Directories are never added themselves, only the files found inside them at any
             // depth.
             if (temp.isDirectory()) {
                 fileList.addAll(getFileList(tempPath));
             } else {
                 fileList.add(temp);                 
             }
         }     
         return fileList;
   } 
   /**
    * 删除文件夹
    * @param folderPath
    */
   public static void delFolder(String folderPath) {
       // Empties the folder first because File.delete fails on a non-empty directory; any
       // exception, such as one from a null path, is printed and swallowed.
       try {
           delAllFile(folderPath);
           String filePath = folderPath;
           filePath = filePath.toString();
           java.io.File myFilePath = new java.io.File(filePath);
           myFilePath.delete();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   /**
    * 删除指定文件夹下所有文件
    * @param path
    * @return
    */
   public static boolean delAllFile(String path) {
       // Returns true only when at least one subdirectory was met; a folder holding only plain
       // files, a missing path or a non-directory all give false.
       boolean flag = false;
       File file = new File(path);
       if (!file.exists()) {
           return flag;
       }
       if (!file.isDirectory()) {
           return flag;
       }
       String[] tempList = file.list();
       File temp = null;
       for (int i = 0; i < tempList.length; i++) {
           if (path.endsWith(File.separator)) {
               temp = new File(path + tempList[i]);
           } else {
               temp = new File(path + File.separator + tempList[i]);
           }
           if (temp.isFile()) {
               temp.delete();
           }
           if (temp.isDirectory()) {
               delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
               // delFolder runs delAllFile on the subdirectory again before deleting it, so each
               // nested level is emptied through both paths.
               delFolder(path + "/" + tempList[i]);// 再删除空文件夹
               flag = true;
           }
       }
       return flag;
   }
   
   /**
    * 获取特殊命名的文件名
    * @param downloadItem
    * @return
    */
   public static String getName(DownloadItem downloadItem) {
       // Produces "name&contentID" so splitFileName can cut at the single '&'; any '&' in the name
       // is stripped first, e.g. name "A&B" with ID "123" gives "AB&123", and a blank name yields
       // the content ID alone.
       if (downloadItem == null)
           return "";
       String name = downloadItem.getName();
       if (name == null || "".equals(name.trim())) {
           name = downloadItem.getContentID();
       } else {
           if (name.contains("&")) {
               name = name.replace("&", "");
           }
           name += "&" + downloadItem.getContentID();
       }
       return name;
   }
   /**
    * 特殊命名的文件名，拆分
    * @param fileName
    * @return
    */
   public static String[] splitFileName(String fileName) {
       // Blank input gives {"",""} and input without '&' gives {fileName,""}; otherwise
       // String.split applies, which drops trailing empty parts, so "AB&123" gives {"AB","123"}
       // but "AB&" gives the one-element array {"AB"}.
       if (fileName == null || "".equals(fileName.trim()))
           return new String[] {"",""};
       if (fileName.contains("&")) {
           return fileName.split("&");
       }
       
       return new String[] {fileName,""};
   }
   
   /**
    * 文件名初始化处理
    * @param name
    * @param type
    * @return
    */
   public static String initImgPath(String name,int type) {
       String imgPath ="";
       if (name == null || "".equals(name.trim())) {
           return imgPath;
       }
       String showName = name;
       MyLogger.getLogger().d("$$$$$$$$$$$$$$$$$$$$$$$$ showName = "+showName);
       if (showName == null || "".equals(showName)) {
           return imgPath;
       }
       // 在下载目录中查找图片
       File fileDir = new File(DownloadConsts.SDCARD_PATH +DownloadConsts.DOWNLOAD_FOlDER);
       if (fileDir == null || !fileDir.exists()) {
           return imgPath;
       }
       String[] fileList = fileDir.list();
       if (fileList == null || fileList.length <= 0) {
           return imgPath;
       }
       // The first listed entry matching any accepted suffix decides the result, so which image
       // wins depends on listing order when several exist.
       for (int i = 0; i < fileList.length; i++) {
           MyLogger.getLogger().d("$$$$$$$$$$$$$$$$$$$$$$$$ fileName = "+fileList[i]);
           // FILE_TYPE_IMG looks for an image with any of the three suffixes, and FILE_TYPE_TXT
           // for the description file; any other type always returns "". The match ignores case,
           // but the returned path uses showName as given.
           if (type == DownloadConsts.FILE_TYPE_IMG) {
               if ((showName + DownloadConsts.TAG_IMG_TYPE_JPG).equalsIgnoreCase(fileList[i])) {
                   imgPath = DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER+"/" + showName + DownloadConsts.TAG_IMG_TYPE_JPG;
                   return imgPath;
               } else if ((showName + DownloadConsts.TAG_IMG_TYPE_PNG).equalsIgnoreCase(fileList[i])) {
                   imgPath = DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER+"/" + showName + DownloadConsts.TAG_IMG_TYPE_PNG;
                   return imgPath;
               } else if ((showName + DownloadConsts.TAG_IMG_TYPE_JPEG).equalsIgnoreCase(fileList[i])) {
                   imgPath = DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER+"/" + showName +DownloadConsts.TAG_IMG_TYPE_JPEG;
                   return imgPath;
               }
           } else if (type == DownloadConsts.FILE_TYPE_TXT) {
               if ((showName +DownloadConsts.TAG_IMG_TYPE_DESC).equalsIgnoreCase(fileList[i])) {
                   imgPath = DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER+"/" + showName + DownloadConsts.TAG_IMG_TYPE_DESC;
                   return imgPath;
               }
           }
       }
    return imgPath;
   }
   /**
    * 计算资源的总大小
    * @param http
    * @return
    */
   public static long getFileTotalSize(HttpURLConnection http) {
       MyLogger.getLogger().d(">>>>>>>>>>>>>>>getFileTotalSize");
       // The total is the number after the first '/' in Content-Range, e.g. "bytes
       // 0-1024/52428800" gives 52428800; without that header, a slash or a parseable number the
       // result is 0.
       long totalLength = 0;
       Map<String, String> header = getHttpResponseHeader(http);
       MyLogger.getLogger().d(">>>>>>>>>>>>>>> header.size()= "+header.size());
       for (Map.Entry<String, String> entry : header.entrySet()) {
           String key = null;
           // The status line is stored with a null key, mapped to "" here so the case-insensitive
           // comparison cannot fail on it.
           if (entry.getKey() != null) {
               key = entry.getKey();
           }else {
               key = "";
           }
           if ("Content-Range".equalsIgnoreCase(key)) {
               String range = entry.getValue();
               if (range != null && !"".equals(range.trim()) && range.indexOf("/") != -1) {
                   String filesizeStr = range.substring(range.indexOf("/")+1);
                   try {
                       totalLength = Long.valueOf(filesizeStr);
                   } catch (NumberFormatException e) {
                       // an unknown total ("*") leaves the size at 0
                   }
               }
               MyLogger.getLogger().d(">#########################= ");
           }
           MyLogger.getLogger().d(">>>>>>>>>>>>>>> "+key + " : " + entry.getValue());
       }
       MyLogger.getLogger().d(">>>>>>>>>>>>>>> totalLength = "+totalLength);
       return totalLength;
   }
   
   /**
    * Reads header fields by index until getHeaderField returns null; when a key repeats, the later
    * value replaces the earlier one while the LinkedHashMap keeps the key's first position.
    */
   private static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
       Map<String, String> header = new LinkedHashMap<String, String>();
       for (int i = 0;; i++) {
           String mine = http.getHeaderField(i);
           if (mine == null)
               break;
           header.put(http.getHeaderFieldKey(i), mine);
       }
       return header;
   } 
   
     
    public static long getFilesize(String downloadUrl) throws IOException
    {

        logger.e("=====downloadUrl===="+downloadUrl);
        URL url = new URL(downloadUrl);
        HttpURLConnection mHttpConn  = (HttpURLConnection) url.openConnection();
        mHttpConn.setReadTimeout(30000);
        mHttpConn.setConnectTimeout(30000);
        mHttpConn.setRequestProperty("Charset", "UTF-8");
        // Asks for bytes 0 to 1024 inclusive, so a server that honours ranges answers 206 with a
        // Content-Range carrying the full size; the body itself is never read.
        mHttpConn.setRequestProperty("Range", "bytes=" + 0 + "-" + 1024);
        try {
            int code = mHttpConn.getResponseCode();
            logger.e("=====getResponseCode===="+code);
            // A 200 reply from a server ignoring Range, and any status other than 206, 400, 404 or
            // 408, returns 0 rather than throwing.
            if (code == 206) {
                 return getFileTotalSize(mHttpConn);
            } else if (code == 404 || code == 400) {
                 throw new IOException(DownloadConsts.ERROR_URL_INVALID);
            } else if (code == 408){
                throw new IOException(DownloadConsts.ERROR_REQUEST_TIMEOUT);
            }
            return 0;
        } finally {
            // Runs on every path, including the thrown IOExceptions, so the connection is released
            // whatever the status.
            mHttpConn.disconnect();
        }
    }

}
