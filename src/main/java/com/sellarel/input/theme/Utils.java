/*
 * Static helpers for DOM attribute reads, asset and directory copying, recursive deletion, zip
 * unpacking, bitmap encoding and saving, file reading, package and network queries, and theme
 * drawables and colours. copyAssetDir writes each file through copyStream. unzip uses isInsideDir
 * to keep each entry under targetDir and closeQuietly to release streams when it fails. colorArray
 * is the only shared state; it is filled once from the first Context passed to getRandomNeonColor
 * and reused on every later call.
 */
package com.sellarel.input.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellarel.input.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;

public final class Utils {
	private static String[] colorArray = null;
	
	/**
	 * An absent attribute gives 0. A present value that is not a decimal int makes
	 * Integer.parseInt throw NumberFormatException, which neither this method nor
	 * getIntAttrOrDefault catches.
	 */
	public static int getIntAttr(Element element, String attrName) {
        int ret = 0;
        if (element.hasAttribute(attrName)) {
            ret = Integer.parseInt(element.getAttribute(attrName));
        }
        return ret;
    }

    public static int getIntAttrOrDefault(Element element, String attrName, int defaultVal) {
        int ret = defaultVal;
        if (element.hasAttribute(attrName)) {
            ret = Integer.parseInt(element.getAttribute(attrName));
        }
        return ret;
    }

    public static String getStringAttr(Element element, String attrName, String defaultVal) {
        String ret = defaultVal;
        if (element.hasAttribute(attrName)) {
            ret = element.getAttribute(attrName);
        }
        return ret;
    }
    
    public static Bitmap decodeBitmapFromZip(ZipFile zipRes, String zipEntryName) {
        Bitmap ret = null;
        ZipEntry entry = zipRes.getEntry(zipEntryName);
        if (entry != null) {
            // getSize() is -1 when the archive does not record a size, so such entries give null,
            // as empty ones do; a stream that BitmapFactory cannot decode also gives null.
            int size = (int) entry.getSize();
            if (size > 0) {
                try (InputStream in = zipRes.getInputStream(entry)) {
                    ret = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    public static void copyAssetDir(AssetManager assetManager, String path, File toDir) {
        try {
            String[] files = assetManager.list(path);
            for (String f: files) {
                // Any name containing a dot is copied as a file; any other is treated as a folder
                // and listed recursively.
                if (f.contains(".")) {
                    File outFile = new File(toDir, f);
                    String inFileName = path + File.separator + f;
                    InputStream in = assetManager.open(inFileName);
                    // Copies only when the sizes differ. A missing outFile has length 0, so it is
                    // written unless the asset reports 0 bytes. An existing 1200-byte file next to
                    // a 1200-byte asset is left alone even if its bytes differ.
                    if (in.available() != outFile.length()) {
                        copyStream(in, outFile);
                    }
                    in.close();
                } else {
                    File subToDir = new File(toDir, f);
                    subToDir.mkdir();
                    copyAssetDir(assetManager, path + File.separator + f, subToDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // Children go first because File.delete() removes only empty directories, and a null
            // listing from an I/O error falls through to a direct delete attempt. Paths that are
            // neither file nor directory, such as missing ones, are left alone, and no result is
            // reported.
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (File f: children) {
                    deleteRecursively(f);
                }
                file.delete();
            }
        }
    }
    
    private static void copyStream(InputStream inStream, File toFile) throws IOException {
        // Closing the wrappers also closes inStream, so the caller must not read it afterwards.
        try (BufferedInputStream bis = new BufferedInputStream(inStream);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toFile))) {
            int count = -1;
            byte[] buffer = new byte[8192];
            // Loops until read reports end of stream (-1); with an 8192-byte buffer, a read never
            // returns 0.
            while ((count = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
            }
        }
    }
    
    public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
        // 新建目标目录  
        (new File(targetDir)).mkdirs();  
        // 获取源文件夹当前下的文件或目录  
        File[] files=(new File(sourceDir)).listFiles();  
        // listFiles() returns null when sourceDir is missing, is not a directory or cannot be
        // read; that becomes an IOException here, after targetDir has already been created.
        if (files == null) {
            throw new IOException(sourceDir + " is not a directory");
        }
        for (File f : files) {         
            if (f.isFile()) {  
                // 目标文件  
                File targetFile=new File(targetDir, f.getName());
                    
                try (FileInputStream input = new FileInputStream(f);  
                        FileOutputStream output = new FileOutputStream(targetFile)) {
                    FileChannel inputChannel= input.getChannel();  
                    FileChannel outputChannel= output.getChannel();  
                    // Copies the whole file through channels; FileOutputStream truncates any
                    // existing target of the same name first.
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);  
                }
            } else {
                copyDirectory(f.getPath(), targetDir + File.separator + f.getName());  
            }  
        } 
    }
    
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String filename) {
        // An empty name returns false before any file work, while a null filename throws
        // NullPointerException instead.
        if (filename.length() == 0) {
            return false;
        }

        File file = new File(filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality of 100. The boolean from compress is not
            // checked, so true means only that the stream opened and closed without an
            // IOException.
            bitmap.compress(compressFormat, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            Log.e("save bitmap", e.getMessage());
            return false;
        }
    }
    
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The bitmap is recycled here, so the caller must not draw or read it after this call.
        bitmap.recycle();

        byte[] ret = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * len -1 means the whole file. Reading always starts at offset 0. Returns null for a missing
     * file, a length of zero or less, a len larger than the file, or a failed read.
     */
    public static byte[] readFromFile(String fileName, int len) {
        if (fileName == null) {
            return null;
        }
        File f = new File(fileName);
        if (!f.exists()) {
            Log.i("SDK_Sample.Util", "readFromFile: file not found");
            return null;
        }
        if (len == -1) {
            // For files of 2^31 bytes or more, the cast keeps only the low 32 bits, so len can
            // turn negative and be rejected below.
            len = (int) f.length();
        }
        int offset = 0;
        Log.d("SDK_Sample.Util", "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));
        if (len <= 0) {
            Log.e("SDK_Sample.Util", "readFromFile invalid len:" + len);
            return null;
        }
        // Example: len 10 on a 6-byte file gives 0 + 10 > 6, so the method returns null.
        if (offset + len > (int)f.length()) {
            Log.e("SDK_Sample.Util", "readFromFile invalid file len:" + f.length());
            return null;
        }
        byte[] b = null;
        try (RandomAccessFile in = new RandomAccessFile(fileName, "r")) {
            b = new byte[len];
            in.seek(offset);
            in.readFully(b);
        } catch (Exception e) {
            Log.e("SDK_Sample.Util", "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
            b = null;
        }
        return b;
    }
    
    public static String getVersionName(Context context) {
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDK_Sample.Util", e.getMessage());
            return null;
        }
        return packInfo.versionName;
    }
    
    public static void unzip(String zipFileName, String targetDir) {
        int BUFFER = 8192; // 这里缓冲区我们使用8KB，

        File fileTarget = new File(targetDir);
        if (!fileTarget.exists()) {
            fileTarget.mkdirs();
        }
        BufferedOutputStream dest = null; // 缓冲输出流
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(zipFileName);
            zis = new ZipInputStream(fis);
            ZipEntry entry; // 每个zip条目的实例
            
            // The first pass creates only the directory entries that resolve inside targetDir,
            // closing each entry without reading its data.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File directory = new File(fileTarget, entry.getName());
                    if (isInsideDir(fileTarget, directory)) {
                        directory.mkdirs();
                    }
                }
                zis.closeEntry();
            }
            zis.close();
            // 这里会重新遍历一次
            zis = new ZipInputStream(new FileInputStream(zipFileName));
            
            // The second pass writes each file entry. A name such as ../x.txt resolves outside
            // targetDir and is skipped, so only paths at or below targetDir are written.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                int count;
                byte data[] = new byte[BUFFER];
                // 写入到文件
                File fileUnTar = new File(fileTarget, entry.getName());
                if (!isInsideDir(fileTarget, fileUnTar)) {
                    zis.closeEntry();
                    continue;
                }
                if (fileUnTar.exists()) {
                    fileUnTar.createNewFile();
                }
                // An archive need not hold an entry for each folder.
                fileUnTar.getParentFile().mkdirs();
                // FileOutputStream truncates an existing file, so running unzip again over the
                // same target overwrites earlier output.
                FileOutputStream fos = new FileOutputStream(fileUnTar);
                dest = new BufferedOutputStream(fos, BUFFER);
                while ((count = zis.read(data)) > 0) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            // An IOException is only logged; entries already written stay on disk, and the caller
            // gets no signal.
            Log.e("unZipFiles", e.getMessage());
        } finally {
            // closeQuietly also receives streams that the success path has already closed, and it
            // swallows any IOException a second close raises.
            closeQuietly(dest, zis);
        }
    }

    /**
     * Closes each stream or file that is not null, on an error path where a failed close has nothing
     * left to report; one that fails does not keep the others open.
     */
    public static void closeQuietly(Closeable... items) {
        for (Closeable item : items) {
            if (item != null) {
                try {
                    item.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the comparison.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /tmp/out2 from matching /tmp/out, while
        // the directory itself still counts as inside.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
    
    public static int getVersionCode(Context context) {
        int ret = -1;
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDK_Sample.Util", e.getMessage());
            // -1 tells the caller that the package lookup failed.
            return ret;
        }
        return packInfo.versionCode;
    }
    
    public static int getRandomNeonColor(Context context) {
    	if (colorArray == null) {
    		colorArray = context.getResources().getStringArray(R.array.hw_stroke_neon_colors);
    	}
        int ret = -1;
        // Math.random() lies in [0, 1), so index runs from 0 to length - 1; 0.99 with 5 colours
        // gives 4. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int index = (int) (Math.random() *colorArray.length);
        if (index >=0 && index < colorArray.length) {
            ret  = Color.parseColor(colorArray[index]);
        } else {
            ret  = Color.parseColor(colorArray[0]);
        }
        return ret;
    }
    
	public static StateListDrawable createButtonBackground(Context context) {
		Resources res = context.getResources();
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable picks the first state set that matches, so the order matters: pressed
		// and enabled first, then any disabled state (the negative attribute means enabled is
		// absent), then plain enabled. An enabled view that is not pressed skips the first two and
		// shows btn_main_normal.
		background.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, res.getDrawable(R.drawable.btn_main_pressed));
		background.addState(new int[] { - android.R.attr.state_enabled }, res.getDrawable(R.drawable.btn_main_pressed));
		background.addState(new int[] {android.R.attr.state_enabled }, res.getDrawable(R.drawable.btn_main_normal));
		
		return background;
	}
    
}
