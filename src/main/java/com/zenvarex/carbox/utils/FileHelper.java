/*
 * Moves files between local storage and sockets, and reads version details from update packages.
 * newFile, writeFile and readFile work on names under the fixed FILEPATH directory: they create an
 * empty file, append chunks to it, or read it back. The three send methods stream a file over a
 * socket from a resume offset. The two Ex variants first write a header of request id, name
 * length, UTF-8 name and remaining length, then post progress to a Handler after each chunk.
 * checkZipVersion finds version.inf in a zip archive and passes its text to parserVersion, which
 * fills a CarInfo from semicolon-separated fields.
 */
package com.zenvarex.carbox.utils;

import android.os.Handler;
import android.os.Message;

import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 *
 */
public class FileHelper {
    private static final String TAG = "FileHelper";
    /**
     * Base directory for newFile and readFile; the send methods and checkZipVersion take full
     * paths or File objects instead.
     */
    private static String FILEPATH = "/storage/sdcard0";
    private static boolean flags = false;

    public static File newFile(String filename) {
        // Any existing file is deleted first so the result starts empty; if createNewFile throws,
        // the File object is still returned and the error is only printed.
        File file = null;
        try {
            file = new File(FILEPATH, filename);
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;

    }

    public static void writeFile(File file, byte[] data, int offset, int count)
            throws IOException {
        // Append mode, so each call adds after earlier data; the stream is opened and closed per
        // call, so every chunk reopens the file.
        FileOutputStream fos = new FileOutputStream(file, true);
        fos.write(data, offset, count);
        fos.flush();
        fos.close();
    }

    public static byte[] readFile(String filename) throws IOException {
        File file = new File(FILEPATH, filename);
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        // The buffer is sized from available() on the freshly opened stream and filled by one read
        // call.
        int leng = bis.available();// 得到文件的长度
        byte[] b = new byte[leng];
        bis.read(b, 0, leng);// 读取文件的内容

        bis.close();
        return b;
    }


    /**
     * 发送文件
     */
    public static int sendAppFileEx(String filePath,
                                 long startindex, BaseClientSocket.sendResponse response, Handler hander, AppSoft soft) {
        long totalC = 0;
        FileInputStream reader = null;
        DataOutputStream out = null;
        Socket socket = response.sock;
        File f = new File(filePath);
        try {
            reader = new FileInputStream(f);
            // skip returns the bytes actually skipped, which is less than startindex when the file
            // is shorter, so the header length and progress use skipCount rather than startindex.
            // Example: a 100 KB file resumed at 30 KB announces 70 KB.
            long skipCount = reader.skip(startindex);
            out = new DataOutputStream(socket.getOutputStream());

            int bufferSize = 20 * 1024;

            byte[] b = new byte[bufferSize];
            String fname = FileUtil.getFileName(filePath);
            MeLog.d(TAG, "=== send file name: " + fname);
            byte[] fnameBytes = fname.getBytes("UTF8");
            int flen = fnameBytes.length;

            // DataOutputStream writes big-endian: 2-byte request id, 2-byte name length, name
            // bytes, 4-byte remaining length, then the raw file bytes follow with no trailer.
            out.writeShort(response.reqId); // 指令ID
            out.writeShort(flen); // 文件名长度
            out.write(fnameBytes); // 文件名
            out.writeInt((int) (f.length() - skipCount)); // 文件长度
            MeLog.d(TAG, "=== send request ID: " + response.reqId);
            MeLog.d(TAG, "=== send fname len: " + flen);
            MeLog.d(TAG, "=== send fname : " + fname);
            long needSent = f.length() - skipCount;
            MeLog.d(TAG, "=== send file len: " + needSent);

            // Progress counts from the start of the file, not from the resume point: resuming at
            // 30 KB, the first 20 KB chunk reports 50 KB.
            totalC += skipCount;
            MeLog.d(TAG, "===Total size: " + f.length());
            MeLog.d(TAG, "===Skip size: " + skipCount);
            // With nothing left to send, one progress message is still posted, at size skipCount,
            // so the receiver of the Handler still hears about the transfer.
            if (needSent > 0) {
                int n = 0;
                while ((n = reader.read(b, 0, b.length)) != -1) {
                    out.write(b, 0, n);
                    totalC += n;

                    // The AppSoft goes in obj so the Handler can tell which app the byte count
                    // belongs to; the count sits in the message's data bundle under "size".
                    Message msg = Message.obtain();
                    msg.what = Constant.HANDLER_PUSH_APP_PROGRESS;
                    msg.obj = soft;
                    msg.getData().putInt("size", (int) totalC);
                    hander.sendMessage(msg);
                }
            } else {

                Message msg = Message.obtain();
                msg.what = Constant.HANDLER_PUSH_APP_PROGRESS;
                msg.obj = soft;
                msg.getData().putInt("size", (int) totalC);
                hander.sendMessage(msg);

            }
            MeLog.i(TAG, "socket执行完成, sent size: " + totalC);
            out.flush();
            // After flushing, shutdownOutput gives the peer end-of-stream so it can stop reading;
            // the finally block then closes the socket anyway.
            socket.shutdownOutput();
        } catch (Exception e) {
            MeLog.i(TAG, "socket执行异常：" + e.toString());
        } finally {
            try {
                out.close();
                reader.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 both on success and after a caught exception, which is only logged, so callers
        // cannot tell the outcomes apart from the return value.
        return 0;

    }


    /**
     * 发送文件
     */
    public static int sendFileEx(String filePath,
                                 long startindex, BaseClientSocket.sendResponse response, Handler hander) {
        // Unlike sendAppFileEx, totalC starts at 0 here, so reported progress covers only the
        // bytes sent in this call, not the skipped part.
        long totalC = 0;
        FileInputStream reader = null;
        DataOutputStream out = null;
        Socket socket = response.sock;
        File f = new File(filePath);
        try {
            reader = new FileInputStream(f);
            long skipCount = reader.skip(startindex);
            out = new DataOutputStream(socket.getOutputStream());

            int bufferSize = 20 * 1024;
            byte[] b = new byte[bufferSize];
            String fname = FileUtil.getFileName(filePath);
            MeLog.d(TAG, "=== send file name: " + fname);
            byte[] fnameBytes = fname.getBytes("UTF8");
            int flen = fnameBytes.length;

            out.writeShort(response.reqId); // 指令ID
            out.writeShort(flen); // 文件名长度
            out.write(fnameBytes); // 文件名
            out.writeInt((int) (f.length() - skipCount)); // 文件长度
            MeLog.d(TAG, "=== send request ID: " + response.reqId);
            MeLog.d(TAG, "=== send fname len: " + flen);
            MeLog.d(TAG, "=== send fname : " + fname);
            long needSent = f.length() - skipCount;
            MeLog.d(TAG, "=== send file len: " + needSent);

            MeLog.d(TAG, "===Total size: " + f.length());
            MeLog.d(TAG, "===Skip size: " + skipCount);

            int n = 0;
            while ((n = reader.read(b, 0, b.length)) != -1) {
                out.write(b, 0, n);
                totalC += n;
                // hander may be null, in which case the file is sent without progress messages;
                // messages carry code 140 and no obj.
                if (hander != null) {
                    Message msg = Message.obtain();
                    msg.what = 140;
                    msg.getData().putInt("size", (int) totalC);
                    hander.sendMessage(msg);
                }
            }
            MeLog.i(TAG, "socket执行完成, sent size: " + totalC);
            out.flush();
            socket.shutdownOutput();
        } catch (Exception e) {
            MeLog.i(TAG, "socket执行异常：" + e.toString());
        } finally {
            try {
                out.close();
                reader.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;

    }

    /**
     * 发送文件
     */
    public static int sendFile(String filePath, Socket socket, long startindex) {

        // Sends raw bytes with no header, in 1 KB chunks, flushing after every chunk; returns -1
        // on a missing file or I/O error, else 0.
        byte[] b = new byte[1024];
        File f = new File(filePath);
        try {
            DataOutputStream dout = new DataOutputStream(
                    new BufferedOutputStream(socket.getOutputStream()));
            FileInputStream fr = new FileInputStream(f);
            // 断点续传
            fr.skip(startindex);
            int n = fr.read(b);
            while (n != -1) {
                dout.write(b, 0, n);
                dout.flush();
                n = fr.read(b);
            }
            fr.close();
            socket.shutdownOutput();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 接收文件
     */
    public void getFile(Socket socket) {
        // Instance method: copies everything the peer sends into "copy.txt", resolved against the
        // process working directory, until the peer closes its output.
        byte[] b = new byte[1024];
        try {

            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream(
                    new BufferedInputStream(in));
            File f = new File("copy.txt");
            RandomAccessFile fw = new RandomAccessFile(f, "rw");
            int num = din.read(b);
            while (num != -1) {
                fw.write(b, 0, num);
                fw.skipBytes(num);
                num = din.read(b);
            }
            din.close();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查文件是否正确
     *
     * @param zipFile 被检查文件
     */
    public static CarInfo checkZipVersion(File zipFile) {
        // Returns null when the archive has no version.inf entry, when that entry is empty, or on
        // any exception, including a number-parsing failure inside parserVersion.
        CarInfo info = null;
        try {
            byte[] buf = new byte[1024];
            ZipFile zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze = null;
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }
                MeLog.d("upZipFile2", "ze.getName() = " + ze.getName());
                // Entry names include their folder path, so only a version.inf at the archive root
                // matches.
                if (!ze.getName().equals("version.inf")) {
                    continue;
                }
                InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                // Reads at most the first 1024 bytes with one read call; any text past that is not
                // parsed.
                int readLen = is.read(buf, 0, 1024);
                if (readLen != -1) {
                    String strVer = new String(buf, 0, readLen, "UTF-8");
                    if (strVer != null) {
                        info = parserVersion(strVer);
                    }
                }
                is.close();
                // Stops at the first matching entry.
                break;
            }
            zfile.close();
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        MeLog.d("upZipFile", "finishssssssssssssssssssss");

        return info;
    }

    /**
     * 解析版本
     */
    public static CarInfo parserVersion(String str) {
        // Returns null for null or empty input; for an unrecognised ver_type it returns a CarInfo
        // with no fields set. Example: "ver_type:1;sys_name:A;sys_ver:1.0;sys_no:12" gives sysName
        // "A", sysVer "1.0", sysVerNo 12.
        CarInfo carInfo = null;
        if (str != null && !str.equals("")) {
            carInfo = new CarInfo();
            if (str.startsWith("ver_type:1")) {// 主系统
                String[] info = str.split(";");
                for (int i = 0; i < info.length; i++) {
                    if (info[i].startsWith("sys_name")) {
                        // The +1 drops the single separator character after the key, whatever that
                        // character is.
                        carInfo.sysName = info[i].substring("sys_name".length() + 1);
                    } else if (info[i].startsWith("sys_ver")) {
                        carInfo.sysVer = info[i].substring("sys_ver".length() + 1);
                    } else if (info[i].startsWith("sys_no")) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric value,
                        // and nothing here catches it.
                        carInfo.sysVerNo = Integer.parseInt(info[i].substring("sys_no".length() + 1));
                    }
                }
            } else if (str.startsWith("ver_type:2")) {
                String[] info = str.split(";");
                for (int i = 0; i < info.length; i++) {
                    if (info[i].startsWith("car_name")) {
                        carInfo.carName = info[i].substring("car_name".length() + 1);
                    } else if (info[i].startsWith("car_ver")) {
                        carInfo.carVer = info[i].substring("car_ver".length() + 1);
                    } else if (info[i].startsWith("ver_no")) {
                        carInfo.carVerNo = Integer.parseInt(info[i].substring("ver_no".length() + 1));
                    }
                }
            } else {
                MeLog.e(TAG, "=== read error===");
            }

        }
        return carInfo;
    }

}
