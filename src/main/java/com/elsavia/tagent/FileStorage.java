/*
 * Stores each batch as its own file in the storagePath directory and reads every file back as
 * UTF-8 text. read() records the files it returned in lastRead. When an upload succeeds, release()
 * deletes only those files, so batches saved after the read survive. The nested Cipher turns text
 * into Base64 of AES ciphertext.
 */
package com.elsavia.tagent;

import android.content.Context;

import com.elsavia.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the encrypted batches, one file each, under storagePath until an upload succeeds.
 */
public class FileStorage implements Uploader.UploadListener {
    public interface Encryptor {
    }

    /** AES-128 with TagentOptions#key (zero-padded or cut to 16 bytes); Base64 text, null on failure. */
    public static class Cipher {
        private final SecretKeySpec key;

        Cipher(String key) {
            this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
        }

        public String encrypt(String text) {
            try {
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                return null;
            }
        }
    }

    String storagePath;
    Encryptor listener;
    Cipher cipher;
    private final List<File> lastRead = new ArrayList<>();

    public FileStorage(Context context, TagentOptions options) {
        this.cipher = new Cipher(options.key);
    }

    /** Writes one new batch file. */
    public boolean save(byte[] data) {
        File dir = new File(storagePath);
        dir.mkdirs();
        // createTempFile gives each batch a new unique name with the batch prefix and .tg suffix
        // inside dir, so one save never overwrites another.
        try (FileOutputStream out = new FileOutputStream(File.createTempFile("batch", ".tg", dir))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            Logger.log("FileStorage", "save failed: " + e);
            return false;
        }
    }

    /** The stored batches; release() deletes the files read here. */
    public List<String> read() {
        List<String> batches = new ArrayList<>();
        // This is cleared first, so a read that finds no directory leaves nothing for release() to
        // delete.
        lastRead.clear();
        File[] files = new File(storagePath).listFiles();
        if (files == null) return batches;
        for (File f : files) {
            try {
                batches.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                // A file is recorded only after its bytes were read, so a file that failed to read
                // stays on disk and is not released.
                lastRead.add(f);
            } catch (Exception e) {
                Logger.log("FileStorage", "read failed: " + e);
            }
        }
        return batches;
    }

    @Override
    public void release() {
        // A file whose delete fails stays on disk and is read again by the next read().
        for (File f : lastRead) f.delete();
        lastRead.clear();
    }
}
