/*
 * Wraps java.io.File operations behind string paths: existence checks, listing, recursive delete,
 * rename, stream copies, zip extraction, hashing and directory size totals. The plain path methods
 * test for blank input before building a File, and writers call createParent before opening an
 * output stream. Every copy, unzip and hash loop sizes its buffer from the shared bufferSize
 * field, which setBufferSize keeps positive. copyDirectory walks a preset tree breadth-first
 * through a PresetFileLoader, runs each file copy on the scheduler's daemon scheduler through
 * asyncCopyFile, and blocks on a queue until every started copy has reported. Hash methods turn
 * digests into lowercase hex through bytes2HexStr.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceScheduler;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @see FileDelegate
 */
public class UpResourceFileDelegate implements FileDelegate {

    /**
     * 8 KiB, also used in place of any non-positive size passed to setBufferSize.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    /**
     * Entry names that getFileSizeBytes skips, together with their whole subtrees.
     */
    private static final String DIR_OTHER = "other";
    private static final String DIR_VIDEO = "video";
    private static final String DIR_ROUTES = "routes";

    public UpResourceFileDelegate() {
        this(DEFAULT_BUFFER_SIZE);
    }

    public UpResourceFileDelegate(int bufferSize) {
        setBufferSize(bufferSize);
    }

    /**
     * Length of the byte array allocated by each copy, unzip and hash call; always positive once
     * the constructor has run.
     */
    private int bufferSize;

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // Example: 0 or -5 gives 8192, while 4096 is kept as is.
        this.bufferSize = bufferSize <= 0 ? DEFAULT_BUFFER_SIZE : bufferSize;
    }

    @Override
    public boolean exists(String filePath) {
        // The blank check short-circuits, so no File is ever built from a blank path.
        return UpResourceHelper.isNotBlank(filePath) && new File(filePath).exists();
    }

    @Override
    public boolean mkdirs(String dirPath) {
        // File.mkdirs returns false when the folder already exists, so false does not always mean
        // failure.
        return UpResourceHelper.isNotBlank(dirPath) && new File(dirPath).mkdirs();
    }

    @Override
    public boolean delete(String pathname) {
        return UpResourceHelper.isNotBlank(pathname) && delete(new File(pathname));
    }

    /**
     * Children are deleted depth-first before their folder because File.delete refuses a non-empty
     * directory; the first failing child makes this return false at once, leaving earlier
     * deletions in place.
     */
    private boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    boolean result = delete(f);
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        // Logged before the delete runs, so the message also appears when the delete fails.
        UpResourceLog.logger().info("{} has been deleted.", file.getAbsolutePath());
        return file.delete();
    }

    @Override
    public boolean isFile(String pathname) {
        return UpResourceHelper.isNotBlank(pathname) && new File(pathname).isFile();
    }

    @Override
    public boolean isDirectory(String pathname) {
        return UpResourceHelper.isNotBlank(pathname) && new File(pathname).isDirectory();
    }

    @Override
    public String getParentPath(String pathname) {
        // Null for blank input and also for a bare name such as "a.txt", which has no parent
        // component.
        return UpResourceHelper.isNotBlank(pathname) ? new File(pathname).getParent() : null;
    }

    @Override
    public String getFilename(String pathname) {
        return UpResourceHelper.isNotBlank(pathname) ? new File(pathname).getName() : null;
    }

    @Override
    public String[] listSubNames(String dirPath) {
        if (UpResourceHelper.isBlank(dirPath)) {
            return null;
        }
        String[] names = null;
        File dir = new File(dirPath);
        // Null for a blank or missing path; dir.list also returns null when the path is a regular
        // file.
        if (dir.exists()) {
            names = dir.list();
        }
        return names;
    }

    @Override
    public String[] listSubPaths(String dirPath) {
        if (UpResourceHelper.isBlank(dirPath)) {
            return null;
        }
        String[] paths = null;
        File dir = new File(dirPath);
        if (dir.exists()) {
            // listFiles gives null for a non-directory or an I/O error, in which case the result
            // stays null.
            File[] files = dir.listFiles();
            if (files != null) {
                int length = files.length;
                paths = new String[length];
                for (int i = 0; i < length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
            }
        }
        return paths;
    }

    @Override
    public boolean rename(String srcPath, String destPath) {
        return UpResourceHelper.isNotBlank(srcPath) && UpResourceHelper.isNotBlank(destPath)
                && new File(srcPath).renameTo(new File(destPath));
    }

    @Override
    public long writeTo(InputStream inStream, String outPath) throws IOException {
        if (inStream == null || UpResourceHelper.isBlank(outPath)) {
            UpResourceLog.logger().warn("ERROR Arguments, please check the source={} and target={}", inStream, outPath);
            return -1;
        }
        if (!createParent(outPath)) {
            UpResourceLog.logger().warn("Cannot write to File='{}', cause make parent folder failed.", outPath);
            return -1;
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(outPath);
            return copy(inStream, outStream);
        } finally {
            UpResourceHelper.closeQuietly(inStream);
            UpResourceHelper.closeQuietly(outStream);
        }
    }

    @Override
    public long copy(String srcPath, String destPath) throws IOException {
        if (UpResourceHelper.isBlank(srcPath) || UpResourceHelper.isBlank(destPath)) {
            UpResourceLog.logger().warn("ERROR Arguments, please check the source={} and target={}", srcPath, destPath);
            return -1;
        }
        if (!createParent(destPath)) {
            UpResourceLog.logger().warn("Cannot write to File='{}', cause make parent folder failed.", destPath);
            return -1;
        }
        // Opened outside the try: a missing source throws FileNotFoundException with nothing to
        // close, though the destination's parent folder may already exist by then.
        final FileInputStream inStream = new FileInputStream(srcPath);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(destPath);
            return copy(inStream, outStream);
        } finally {
            UpResourceHelper.closeQuietly(inStream);
            UpResourceHelper.closeQuietly(outStream);
        }
    }

    /**
     * Copies until read returns -1 and counts in a long, so totals above 2 GiB do not overflow;
     * neither stream is closed here, only the output flushed.
     */
    private long copy(InputStream inStream, OutputStream outStream) throws IOException {
        int readBytes;
        long totalBytes = 0;
        byte[] buffer = new byte[bufferSize];
        while ((readBytes = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, readBytes);
            totalBytes += readBytes;
        }
        outStream.flush();
        return totalBytes;
    }

    @Override
    public boolean unzip(String zipPath, String destPath) {
        if (UpResourceHelper.isBlank(zipPath) || UpResourceHelper.isBlank(destPath)) {
            UpResourceLog.logger().warn("ERROR Arguments, please check the source={} and target={}", zipPath, destPath);
            return false;
        }
        ZipInputStream zipIn = null;
        BufferedOutputStream bufferedOut = null;
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry zipEntry;
            int readBytes;
            byte[] buffer = new byte[bufferSize];
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String filename = zipEntry.getName();
                if (filename.contains("../")) {
                    // 文件路径必须为相对路径
                    continue;
                }
                // The entry name is joined by plain concatenation, so the text check above alone
                // cannot prove where the path lands.
                String outPath = destPath + File.separator + filename;
                File outFile = new File(outPath);
                // The canonical comparison resolves ".." segments and links, catching escapes that
                // the "../" substring test does not see.
                if (!isInsideFolder(new File(destPath), outFile)) {
                    // 解压后的文件必须位于目标目录内
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    createFolder(outFile);
                } else if (createParent(outFile)) {
                    bufferedOut = new BufferedOutputStream(new FileOutputStream(outPath), bufferSize);
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // archive, so the loop copies one entry only.
                    while ((readBytes = zipIn.read(buffer)) != -1) {
                        bufferedOut.write(buffer, 0, readBytes);
                    }
                    bufferedOut.flush();
                    UpResourceHelper.closeQuietly(bufferedOut);
                    // Cleared so the finally block only closes a stream left open by an exception
                    // mid-entry.
                    bufferedOut = null;
                }

                UpResourceLog.logger().info("unzip: {} -> {}", zipEntry, outPath);
            }
            return true;
        } catch (FileNotFoundException e) {
            UpResourceLog.error(e);
        } catch (IOException e) {
            UpResourceLog.error(e);
        } finally {
            UpResourceHelper.closeQuietly(zipIn);
            UpResourceHelper.closeQuietly(bufferedOut);
        }
        return false;
    }

    @Override
    public String writeAndCalcHash(InputStream inStream, String outPath, String algorithm)
            throws NoSuchAlgorithmException, IOException {
        if (inStream == null || UpResourceHelper.isBlank(outPath)) {
            UpResourceLog.logger().warn("ERROR Arguments, please check the source={} and target={}", inStream, outPath);
            return null;
        }
        if (!createParent(outPath)) {
            UpResourceLog.logger().warn("Cannot write to File='{}', cause make parent folder failed.", outPath);
            return null;
        }
        OutputStream outStream = null;
        try {
            final MessageDigest md = MessageDigest.getInstance(algorithm);
            outStream = new FileOutputStream(outPath);
            int len;
            byte[] bytes = new byte[bufferSize];
            while ((len = inStream.read(bytes)) != -1) {
                md.update(bytes, 0, len);
                outStream.write(bytes, 0, len);
            }
            outStream.flush();
            byte[] hashed = md.digest();
            // Example: MD5 yields 16 bytes, giving a 32-character string.
            return bytes2HexStr(hashed);
        } finally {
            UpResourceHelper.closeQuietly(inStream);
            UpResourceHelper.closeQuietly(outStream);
        }
    }

    @Override
    public boolean copyDirectory(final PresetFileLoader loader, String presetDirPath, String outDirPath, UpResourceScheduler scheduler) {
        Queue<String> folderQueue = new LinkedList<>();
        Queue<String> parentFolderQueue = new LinkedList<>();
        folderQueue.offer(presetDirPath);
        parentFolderQueue.offer(outDirPath);
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final AtomicBoolean copyResult = new AtomicBoolean(true);
        AtomicInteger count = new AtomicInteger();
        while (!folderQueue.isEmpty() && copyResult.get()) {
            String folderPath = folderQueue.poll();
            String parentFolderPath = parentFolderQueue.poll();
            final String[] array = loader.getFileSubNames(folderPath);
            // A null listing skips the folder rather than failing the whole copy.
            if (array == null) {
                continue;
            }
            for (String str : array) {
                // Checked per entry because a daemon copy can fail while this loop is still
                // running.
                if(!copyResult.get()){
                    UpResourceLog.logger().error("copyDirectory {} fail break!",presetDirPath);
                    break;
                }
                String path = folderPath + File.separator + str;
                String outPath = parentFolderPath + File.separator + str;
                if (isFile(loader,path)) {
                    //是文件
                    count.incrementAndGet();
                    asyncCopyFile(loader, path, outPath, scheduler).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            UpResourceLog.logger().info("copyDirectory file result={}",s);
                            queue.add(s);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            UpResourceLog.logger().error("copyDirectory file fail throwable path="+throwable.getMessage());
                            // The error also posts an item, so the wait loop gets exactly one item
                            // per copy either way.
                            queue.add(throwable.getMessage());
                            copyResult.set(false);
                        }
                    });
                } else {
                    //是文件夹
                    String outSubDir = parentFolderPath + File.separator + str;
                    // The mkdirs result is unused; copyFile creates missing parents again before
                    // writing.
                    mkdirs(outSubDir);
                    folderQueue.offer(path);
                    parentFolderQueue.offer(outPath);
                }
            }

        }
        // Example: three files start three copies, so take runs three times. An interrupt still
        // decrements, ending that wait without an item.
        while (count.get() > 0) {
            try {
                queue.take();
            } catch (InterruptedException e) {
                UpResourceLog.logger().error("copyDirectory file {} is error={}",presetDirPath,e.getMessage());
            }
            count.decrementAndGet();
        }

        return copyResult.get();
    }

    /**
     * The Observable is cold: copyFile runs on scheduler.daemon() only when subscribed, emitting
     * the source path and completing, or failing with a Throwable whose message is that path.
     */
    private Observable<String> asyncCopyFile(final PresetFileLoader loader, final String fromFilePath, final String toFilePath, UpResourceScheduler scheduler) {

        return Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        if (copyFile( loader, fromFilePath, toFilePath)) {
                            emitter.onNext(fromFilePath);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(fromFilePath));
                        }
                    }
                })
                .subscribeOn(scheduler.daemon());
    }

    /**
     * An entry counts as a file whenever the loader lists no children for it, null and empty
     * alike.
     */
    private boolean isFile(PresetFileLoader loader, String filePath){
        String[] subNames = loader.getFileSubNames(filePath);
        return subNames == null || subNames.length == 0;
    }

    @Override
    public boolean copyFile(PresetFileLoader loader, String fromFilePath, String toFilePath) {
        UpResourceLog.logger().info("copyFile sourcePath={}, targetPath={}",fromFilePath,toFilePath);
        createParent(toFilePath);
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        boolean result = false;
        try {
            bufferedInputStream = new BufferedInputStream(loader.openFileWithPath(fromFilePath));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(toFilePath));
            byte[] byt = new byte[bufferSize];
            int len = 0;
            while ((len = bufferedInputStream.read(byt)) != -1) {
                bufferedOutputStream.write(byt, 0, len);
            }
            bufferedOutputStream.flush();
            result = true;
        } catch(Exception e) {
            UpResourceLog.logger().error("copyFile stream error=",e);
        }finally {
            // Output is closed before input; each close is quiet, so one failing close does not
            // skip the other.
            UpResourceHelper.closeQuietly(bufferedOutputStream);
            UpResourceHelper.closeQuietly(bufferedInputStream);
        }
        return result;
    }

    @Override
    public String writeAndCalcMD5(InputStream inStream, String outPath) throws IOException {
        // MD5 and SHA-1 must be supported by every Java platform, so this catch is not expected to
        // run.
        try {
            return writeAndCalcHash(inStream, outPath, "MD5");
        } catch (NoSuchAlgorithmException e) {
            UpResourceLog.logger().warn("No MD5 algorithm, are you kidding me? It's impossible.");
            return null;
        }
    }

    @Override
    public String writeAndCalcSHA1(InputStream inStream, String outPath) throws IOException {
        try {
            return writeAndCalcHash(inStream, outPath, "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            UpResourceLog.logger().warn("No SHA-1 algorithm, are you kidding me? It's impossible.");
            return null;
        }
    }

    @Override
    public String calcHash(String file, String algorithm) throws NoSuchAlgorithmException, IOException {
        if (UpResourceHelper.isBlank(file) || UpResourceHelper.isBlank(algorithm)) {
            UpResourceLog.logger().warn("ERROR Arguments, please check the path={} and algorithm={}", file, algorithm);
            return null;
        }
        FileInputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            inStream = new FileInputStream(file);
            outStream = new ByteArrayOutputStream();
            copy(inStream, outStream);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(outStream.toByteArray());
            byte[] hashed = md.digest();
            return bytes2HexStr(hashed);
        } finally {
            UpResourceHelper.closeQuietly(inStream);
            UpResourceHelper.closeQuietly(outStream);
        }
    }

    @Override
    public String calcMD5(String file) throws IOException {
        try {
            return calcHash(file, "MD5");
        } catch (NoSuchAlgorithmException e) {
            UpResourceLog.logger().warn("No MD5 algorithm, are you kidding me? It's impossible.");
            return null;
        }
    }

    @Override
    public String calcSHA1(String file) throws IOException {
        try {
            return calcHash(file, "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            UpResourceLog.logger().warn("No SHA-1 algorithm, are you kidding me? It's impossible.");
            return null;
        }
    }

    @Override
    public long getFileSizeBytes(String dirPath) {
        AtomicLong rootFileSize = new AtomicLong(0l);
        if (UpResourceHelper.isBlank(dirPath)) {
            return rootFileSize.get();
        }
        File rootFolder = new File(dirPath);
        if (rootFolder.exists()) {
            LinkedList<File> dirList = new LinkedList<>();
            computeSubFiles(rootFileSize, dirList, rootFolder.listFiles());
            while (!dirList.isEmpty()) {
                computeSubFiles(rootFileSize, dirList, dirList.removeFirst().listFiles());
            }
        }
        return rootFileSize.get();
    }

    private void computeSubFiles(AtomicLong rootFileSize, LinkedList<File> dirList, File[] subFiles) {
        // A null listing comes from an unreadable or non-directory entry and adds nothing.
        if (subFiles == null || subFiles.length == 0) {
            return;
        }
        for (File subFile : subFiles) {
            if (subFile == null) {
                continue;
            }
            String name = subFile.getName();
            if (name == null) {
                continue;
            }

            // 过滤video、routes、other目录及appComRes
            if (DIR_VIDEO.equals(name) || DIR_ROUTES.equals(name) || DIR_OTHER.equals(name)
                    || name.contains("appComRes")) {
                continue;
            }
            // Added for folders too, whatever File.length reports for them.
            rootFileSize.addAndGet(subFile.length());

            // Skipped names never reach this point, so their subtrees are never queued.
            if (subFile.isDirectory()) {
                dirList.add(subFile);
            }
        }
    }

    /**
     * The trailing separator in the prefix keeps "/data/out2/x" from counting as inside
     * "/data/out"; the folder itself counts as inside.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    private boolean createParent(String path) {
        return createParent(new File(path));
    }

    /**
     * False for a path with no parent component such as "a.txt", so writers given such a path
     * return -1 or null.
     */
    private boolean createParent(File file) {
        return createFolder(file.getParentFile());
    }

    private boolean createFolder(File folder) {
        if (folder == null) {
            return false;
        }
        // An existing folder is accepted; a regular file at that path makes mkdirs fail, giving
        // false.
        if (folder.exists() && folder.isDirectory()) {
            return true;
        }
        boolean result = folder.mkdirs();
        UpResourceLog.logger().info("create folder: path='{}', flag={}", folder.getAbsolutePath(), result);
        return result;
    }

    private static final String HEX_CHARACTER_STRING = "0123456789abcdef";

    private String bytes2HexStr(byte[] bs) {
        StringBuilder hexs = new StringBuilder();
        for (byte b : bs) {
            String s = byte2HexStr(b);
            hexs.append(s);
        }
        return hexs.toString();
    }

    private String byte2HexStr(byte b) {
        // Example: (byte)0xA7 gives (0xA7 & 0xf0) >> 4 = 10, 'a', and 0xA7 & 0xf = 7, '7', so
        // "a7"; masking before the shift avoids sign extension for negative bytes.
        char c1 = HEX_CHARACTER_STRING.charAt((b & 0xf0) >> 4);
        char c2 = HEX_CHARACTER_STRING.charAt(b & 0xf);
        return Character.toString(c1) + Character.toString(c2);
    }

}
