package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.navigator_select.provider.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backup of the user's data (the app's database: favourites, history, trip log) into one AES
 * encrypted file, and its restore.
 */
public class BackupHelper {

    private static final String DATABASE_NAME = "rentatec.db";
    private static final String SQLITE_HEADER = "SQLite format 3\u0000";
    /** Folder under the app's files directory that the file provider shares. */
    public static final String BACKUP_FOLDER = "backup";

    private final Context context;
    private final Cipher encrypt;
    private final Cipher decrypt;

    public BackupHelper(byte[] key, Context context) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        this.context = context;
        SecretKeySpec secret = new SecretKeySpec(key, "AES");
        IvParameterSpec iv = new IvParameterSpec(key);
        encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encrypt.init(Cipher.ENCRYPT_MODE, secret, iv);
        decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decrypt.init(Cipher.DECRYPT_MODE, secret, iv);
    }

    /** Writes the backup file and returns it. */
    public File createBackup() throws IOException {
        File folder = new File(context.getFilesDir(), BACKUP_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Could not create " + folder);
        }
        File backup = new File(folder, "backup.rbk");
        try (InputStream in = new FileInputStream(context.getDatabasePath(DATABASE_NAME));
             OutputStream out = new CipherOutputStream(new FileOutputStream(backup), encrypt)) {
            IoUtils.copy(in, out);
        }
        return backup;
    }

    /** Puts the database of a backup in place of the current one; false if the backup holds no database. */
    public boolean restore(InputStream backup) throws IOException {
        DatabaseHelper.getInstance(context).close();
        File database = context.getDatabasePath(DATABASE_NAME);
        File restored = new File(database.getPath() + ".restore");
        try (InputStream in = new CipherInputStream(backup, decrypt);
             OutputStream out = new FileOutputStream(restored)) {
            IoUtils.copy(in, out);
        }
        if (!isDatabase(restored)) {
            restored.delete();
            return false;
        }
        new File(database.getPath() + "-wal").delete();
        new File(database.getPath() + "-shm").delete();
        return restored.renameTo(database);
    }

    private static boolean isDatabase(File file) throws IOException {
        byte[] header = new byte[SQLITE_HEADER.length()];
        InputStream in = new FileInputStream(file);
        try {
            return in.read(header) == header.length && SQLITE_HEADER.equals(new String(header, "US-ASCII"));
        } finally {
            in.close();
        }
    }
}
