/*
 * Reads signing certificates out of an APK file and hands a downloaded APK to the system
 * installer. getApkSignatures reaches the platform's PackageParser by reflection and returns null
 * on any failure; the upgrade code compares its result with the running app's certificate.
 * startInstall sends a VIEW intent for the archive from the activity returned by
 * MainActivity.getActiveInstance().
 */
package cn.zenrevik.mod.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import cn.zenrevik.kwmusiccar.ui.MainActivity;
import app.activity.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkInstaller {
    // Reads the signing certificates of an APK file through the hidden PackageParser API.
    static Signature[] getApkSignatures(String apkFilePath) {
        try {
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Object packageParser = pkgParserCls.getConstructor(new Class[0]).newInstance(new Object[0]);
            // parsePackage is invoked reflectively on a fresh parser with the file and a flag
            // value of 64; the returned package object is the one the certificate collection then
            // fills in.
            Object pkgParserPkg = pkgParserCls.getDeclaredMethod("parsePackage", File.class, Integer.TYPE).invoke(packageParser, new File(apkFilePath), 64);
            int sdk = Build.VERSION.SDK_INT;
            // From API level 28 the certificates sit inside a signing-details object, reached
            // through mSigningDetails and then its signatures field; below 28 the package object
            // keeps them directly in mSignatures.
            if (sdk >= 28) {
                Method collectCertMeth = pkgParserCls.getDeclaredMethod("collectCertificates", pkgParserPkg.getClass(), Boolean.TYPE);
                // The boolean argument is false at exactly API level 28 and true above it.
                collectCertMeth.invoke(packageParser, pkgParserPkg, Boolean.valueOf(sdk > 28));
                Field signinfoField = pkgParserPkg.getClass().getDeclaredField("mSigningDetails");
                signinfoField.setAccessible(true);
                Object signingDetails = signinfoField.get(pkgParserPkg);
                Field signaturesField = signingDetails.getClass().getDeclaredField("signatures");
                signaturesField.setAccessible(true);
                return (Signature[]) signaturesField.get(signingDetails);
            }
            Method collectCertMeth2 = pkgParserCls.getDeclaredMethod("collectCertificates", pkgParserPkg.getClass(), Integer.TYPE);
            collectCertMeth2.invoke(packageParser, pkgParserPkg, 64);
            return (Signature[]) pkgParserPkg.getClass().getDeclaredField("mSignatures").get(pkgParserPkg);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    static boolean startInstall(String apkFullPath) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            File file = new File(apkFullPath);
            Uri data = null;
            // From Android N the file is exposed through a FileProvider content URI with read
            // access granted; below N a plain file URI is used and the intent starts a new task
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(MainActivity.getActiveInstance(), "cn.zenrevik.kwmusiccar.fileprovider", file);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // If no activity is active, the failing call lands in the catch, which shows a toast
            // and returns false.
            Context ctx = MainActivity.getActiveInstance();
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtil.show("\u5b89\u88c5\u5931\u8d25");
            e.printStackTrace();
            return false;
        }
    }
}
