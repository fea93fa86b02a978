/*
 * Static helpers used across the SDK: string checks, MD5 hashing, cached package details, dp
 * conversion, handler messaging, local account and id lists, random credentials, a symmetric byte
 * cipher with Base64 wrapping, a device statistics string and small Android queries. The account
 * helpers store names in one preference joined by '##', with each password under the name as its
 * own key. The cid helpers keep one value per line in a text file. encrypt and decrypt run the
 * same keystream, so text encrypted with a key decrypts with that same key.
 */
package com.gardatro.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardatro.sdk.model.SdkConfig;

public class AppUtils {

    /**
     * Orders strings ignoring case first and breaks ties with the case-sensitive order, so 'ABC'
     * sorts before 'abc' instead of comparing equal; null arguments are not handled.
     */
    public static Comparator<String> caseInsensitiveComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return compareStrings(s1, s2);
        }

        public int compareStrings(String s1, String s2) {
            int cmp = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
            return (cmp == 0) ? s1.compareTo(s2) : cmp;
        }
    };

    /**
     * Whole seconds since the epoch, truncated, as a decimal string.
     */
    public static String currentTimeSeconds() {
        Long ms = System.currentTimeMillis() / 1000;
        return ms.toString();
    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        if (value.equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    /**
     * Bounds are inclusive and read from the current user's limits, so SdkConfig.currentUser must
     * be set; for example, with min 6 and max 20, lengths 6 through 20 pass.
     */
    public static boolean isLengthValid(String str) {
        if (AppUtils.isEmpty(str)
                || str.length() < SdkConfig.currentUser.getUserLimit().getPwdLenMin()
                || str.length() > SdkConfig.currentUser.getUserLimit().getPwdLenMax()) {
            return false;
        }
        return true;
    }

    public static String md5(String text, boolean isUpper) {
        // 加密后的字符串
        String messageDigest = "";
        StringBuffer digest = new StringBuffer(32);
        try {
            // 获取MessageDigest对象，参数为MD5字符串，表示这是一个MD5算法（其他还有SHA1算法等）：
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 获得密文:
            byte[] mdBytes = md5.digest(text.getBytes("utf-8"));
            // 把密文转换成十六进制的字符串形式:
            for (int i = 0; i < mdBytes.length; i++) {
                if (isUpper) {
                    // Adding 0x100 forces three hex digits so substring(1,3) keeps a zero-padded
                    // byte: 0x0A gives '10a', which yields '0a'.
                    digest.append(Integer.toHexString(
                            0x0100 + (mdBytes[i] & 0x00FF))
                            .toUpperCase(Locale.ENGLISH).substring(1, 3));
                } else {
                    digest.append(Integer.toHexString(
                            0x0100 + (mdBytes[i] & 0x00FF))
                            .toLowerCase(Locale.ENGLISH).substring(1, 3));
                }
            }
            messageDigest = digest.toString();
            messageDigest = messageDigest.toLowerCase(Locale.ENGLISH);
        } catch (Exception e) {
            // Any failure, including a null text that throws on getBytes, returns null rather than
            // a partial hash.
            return null;
        }
        return messageDigest;
    }

    public static String md5Upper(String value) {
        return md5(value, true);
    }

    /**
     * Cached in a static; the isEmpty check on the cache means a lookup that failed is tried again
     * on the next call.
     */
    private static String versionName = "";

    public static String getVersionName(Context context) {
        if (isEmpty(versionName)) {
            try {
                PackageInfo packinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = packinfo.versionName;
            } catch (Exception e) {
            }
        }
        return versionName;
    }

    private static String packageName = "";

    public static String getPackageName(Context context) {
        if (isEmpty(packageName)) {
            try {
                packageName = context.getPackageName();
            } catch (Exception e) {
            }
        }
        return packageName;
    }

    /**
     * Adds the fixed SDK version and platform keys to an outgoing request bundle; the same version
     * string is repeated in buildStatInfo.
     */
    public static void putSdkInfo(Bundle dataMap) {
        dataMap.putString("sdkVersion", "2.0.4");
        dataMap.putString("sdk_platform", "Android");
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPhoneNumber(String value) {
        if (isEmpty(value)) {
            return false;
        }
        // Requires 11 digits, with 1 first and 3 to 9 second; matches() must cover the whole
        // string, so '13800138000' passes and '12800138000' fails.
        Pattern pattern = Pattern.compile("^1[3456789]{1}[0-9]{9}");
        if (!pattern.matcher(value).matches()) {
            return false;
        }
        return true;
    }

    public static boolean isLyPrefixed(String value) {
        // Throws on null; lowercasing first means 'LY01' also counts.
        String name = value.toLowerCase(Locale.ENGLISH);
        return name.startsWith("ly");
    }

    /** 读取本地保存的记录，每行一条 */
    public static ArrayList<String> readCidList(Context context) {
        // The root is external storage when mounted, otherwise the app cache directory, and the
        // file name is the MD5 of 'cid', so readCidList and removeCid address the same file.
        String dir = Environment.getExternalStorageState().equals("mounted")
                ? Environment.getExternalStorageDirectory().toString() : context.getCacheDir().toString();
        File file = new File(dir + "/sandglass/" + md5Upper("cid") + ".txt");
        // Returns null when the file is missing, and an empty or partial list if reading fails, so
        // callers must check for null.
        ArrayList<String> lines = null;
        if (file.exists()) {
            lines = new ArrayList<>();
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader);
                while (true) {
                    String line = reader.readLine();
                    // Reading stops at end of file or at the first blank line; anything after a
                    // blank line is ignored.
                    if (TextUtils.isEmpty(line)) {
                        break;
                    }
                    lines.add(line);
                }
                reader.close();
                fileReader.close();
                return lines;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lines;
    }

    /** 从本地记录中删除一条，删空后删除文件 */
    public static boolean removeCid(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            String dir = Environment.getExternalStorageState().equals("mounted")
                    ? Environment.getExternalStorageDirectory().toString() : context.getCacheDir().toString();
            File file = new File(dir + "/sandglass/" + md5Upper("cid") + ".txt");
            if (file.exists()) {
                List<String> lines = new ArrayList<>();
                try {
                    FileReader fileReader = new FileReader(file);
                    BufferedReader reader = new BufferedReader(fileReader);
                    while (true) {
                        String line = reader.readLine();
                        if (TextUtils.isEmpty(line)) {
                            break;
                        }
                        lines.add(line);
                    }
                    reader.close();
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first equal entry is removed; if the read failed, the list is empty and
                // nothing changes.
                if (lines.size() > 0 && lines.contains(value)) {
                    lines.remove(value);
                    if (lines.size() == 0) {
                        // Removing the last entry deletes the file instead of writing an empty
                        // one, so readCidList then returns null.
                        file.delete();
                    } else {
                        try {
                            FileWriter fileWriter = new FileWriter(file);
                            BufferedWriter writer = new BufferedWriter(fileWriter);
                            for (String line : lines) {
                                writer.write(line);
                                writer.newLine();
                            }
                            writer.close();
                            fileWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // True means the entry was found and dropped from the list, even if rewriting
                    // the file then failed.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发送消息
     */
    public static void sendMessage(Handler handler, Object data, int messageType) {
        // The handler must be non-null here; the four-argument overload skips the send when it is
        // null.
        Message message = Message.obtain();
        message.obj= data;
        message.what = messageType;
        handler.sendMessage(message);
    }

    /**
     * 发送消息
     */
    public static void sendMessage(Handler handler, int what, Object obj, Bundle data) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * 检查应用程序是否安装
     * 传入包名，查询是否安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(pkgName, 0);
            if (pi != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Three lowercase letters, redrawn until they do not start with 'ly', followed by five digits,
     * for example 'abc12345'; isLyPrefixed is therefore false for every result.
     */
    public static String randomName() {
        StringBuilder sb = null;
        do {
            sb = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                // Math.random()*26 lies in [0,26), so adding 'a' and casting yields 'a' through
                // 'z'.
                char c = (char) (Math.random() * 26 + 'a');
                sb.append(c);
            }
        } while (sb.toString().startsWith("ly"));

        for (int i = 0; i < 5; i++) {
            sb.append((int) (Math.random() * 10));
        }
        return sb.toString();
    }

    /** Six letters and digits from a secure random source, drawn apart from the account name. */
    public static String randomPassword() {
        // The alphabet has 32 characters (no 'l', 'o', '0' or '1'), so each pick is uniform; six
        // picks give 32^6, about 1.07 billion, combinations.
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String[] getAccounts(Context context) {
        String[] accounts = null;
        // Returns null, not an empty array, when no accounts are stored.
        String value = PrefsUtil.getString(context, "accounts", "");
        if (!TextUtils.isEmpty(value)) {
            accounts = value.split("##");
        }
        return accounts;
    }

    /** 保存用户 */
    public static void saveAccount(Context context, String username, String password) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        boolean isExisted = false;
        String value = PrefsUtil.getString(context, "accounts", "");
        String[] accounts = null;
        // sb starts from the stored list so a new name is appended after '##': 'amy##bob' plus
        // 'cat' becomes 'amy##bob##cat'.
        StringBuilder sb = new StringBuilder(value);

        if (!TextUtils.isEmpty(value)) {
            accounts = value.split("##");
        }
        if (accounts != null && accounts.length > 0) {
            for (String account : accounts) {
                if (username.equals(account)) {
                    // 用户已经存在
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                sb.append("##").append(username);
            }
        } else {
            sb.append(username);
        }
        PrefsUtil.putString(context, "accounts", sb.toString());
        // An empty password leaves any password stored earlier for that name untouched.
        if (!TextUtils.isEmpty(password)) {
            PrefsUtil.putString(context, username, password);
        }
    }

    /** 删除用户 */
    public static void removeAccount(Context context, String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        String value = PrefsUtil.getString(context, "accounts", "");
        String[] accounts = null;
        if (!TextUtils.isEmpty(value)) {
            accounts = value.split("##");
        }
        if (accounts != null && accounts.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < accounts.length; i++) {
                // Every entry equal to the name is dropped and its password key removed; the
                // others are rejoined with a trailing '##'.
                if (!username.equals(accounts[i])) {
                    sb.append(accounts[i]).append("##");
                } else {
                    // 清除之前的记录
                    PrefsUtil.remove(context, username);
                }
            }
            // Trims the trailing '##', so keeping only 'amy' builds 'amy##' and stores 'amy'; when
            // nothing is kept, the key is removed.
            if (sb.length() > 2) {
                PrefsUtil.putString(context, "accounts", sb.substring(0, sb.length() - 2));
            } else {
                PrefsUtil.remove(context, "accounts");
            }
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Every permission must be granted; an empty argument list yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // Prefix prepended to the key before hashing
    private static final int[] keyCodes = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    /**
     * Joins the characters of keyCodes and appends key; the result is MD5-hashed to form the
     * cipher key bytes.
     */
    private static String buildKey(String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyCodes.length; i++) {
            sb.append((char) keyCodes[i]);
        }
        sb.append(key);
        return sb.toString();
    }

    public static String encrypt(String input, String key) {
        String base64Str = Base64.encodeToString(rc4Encrypt(input, key), Base64.NO_WRAP);
        // Goes through Logger, so the ciphertext appears only when debug is on.
        Logger.logInfo("加密后:" + base64Str);
        return base64Str;
    }

    private static byte[] rc4Encrypt(String input, String key) {
        // getBytes() uses the platform default charset, and decrypt rebuilds the string the same
        // way, so both ends must share that charset.
        byte[] input_bytes = input.getBytes();
        // The key bytes are the 32 hex characters of the MD5, so the fill loop repeats them eight
        // times to cover 256 entries.
        byte[] key_bytes = AppUtils.md5Upper(buildKey(key)).getBytes();

        int key_length = key_bytes.length;
        byte[] s = new byte[256];
        int k;
        for (k = 0; k < 256; k++) {
            s[k] = key_bytes[k % key_length];
        }

        int input_length = input_bytes.length;
        byte[] result = new byte[input_length];
        int i = 0;
        int j = 0;

        for (k = 0; k < input_length; k++) {
            // '+' binds tighter than '&', so i steps 1..255 then 0, and j adds signed s[i] yet
            // stays in 0..255. Swapping s[i] and s[j] changes the state for every later byte, so
            // the output depends on position.
            i = i + 1 & 255;
            j = j + s[i] & 255;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            int t = s[i] + s[j] & 255;
            // XOR with the keystream byte; applying the same keystream again restores the input,
            // which is why rc4Decrypt repeats this loop exactly.
            result[k] = (byte) (input_bytes[k] ^ s[t]);
        }

        Logger.logInfo("异或后：" + new String(result));
        return result;
    }

    public static String decrypt(String input, String key) {
        // Base64 decode throws IllegalArgumentException on malformed input; the bytes are rebuilt
        // into a string with the default charset.
        byte[] decodeBuf = Base64.decode(input.getBytes(), Base64.NO_WRAP);
        byte[] result = rc4Decrypt(decodeBuf, key);
        return new String(result);
    }

    private static byte[] rc4Decrypt(byte[] input, String key) {
        byte[] key_bytes = AppUtils.md5Upper(buildKey(key)).getBytes();

        int key_length = key_bytes.length;
        byte[] s = new byte[256];
        int k;
        for (k = 0; k < 256; k++) {
            s[k] = key_bytes[k % key_length];
        }

        int input_length = input.length;
        byte[] result = new byte[input_length];
        int i = 0;
        int j = 0;

        for (k = 0; k < input_length; k++) {
            i = i + 1 & 255;
            j = j + s[i] & 255;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            int t = s[i] + s[j] & 255;
            result[k] = (byte) (input[k] ^ s[t]);
        }
        return result;
    }

    /**
     * Fifteen fields joined by '::' in a fixed order, so a consumer reads them by position; a
     * field that itself contained '::' would shift the fields after it.
     */
    public static String buildStatInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(SdkConfig.SCREEN_PARAMS).append("::");
        sb.append(SdkConfig.APP_UUID).append("::");
        sb.append(SdkConfig.SDK_PLATFORM).append("::");
        sb.append(SdkConfig.MODEL).append("::");
        sb.append(DeviceUtils.getDeviceInfo(context)).append("::");
        sb.append(DeviceUtils.getHardwareInfo(context)).append("::");
        sb.append(DeviceUtils.getSystemInfo(context)).append("::");
        sb.append(DeviceUtils.getBuildInfo()).append("::");
        sb.append(DeviceUtils.getOsInfo()).append("::");
        sb.append(getInstalledApps(context)).append("::");
        sb.append(DeviceUtils.checkDeviceFlag(context)?"1":"0").append("::");
        sb.append("2.0.4").append("::");
        // uptimeMillis excludes deep sleep while elapsedRealtime includes it; both are reported in
        // whole seconds.
        sb.append(SystemClock.uptimeMillis()/1000).append("::");
        sb.append(SystemClock.elapsedRealtime()/1000).append("::");
        sb.append(getBatteryCapacity(context));
        return sb.toString();
    }

    public static String getInstalledApps(Context context) {
        String str = "";
        try {
            JSONArray jsonArray = new JSONArray();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                // Only apps without FLAG_SYSTEM are listed; no such apps, or an error, yields the
                // empty string rather than '[]'.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("packageName", packageInfo.packageName);
                    jsonObject.put("appName", packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                    jsonArray.put(jsonObject);
                }
            }
            if (jsonArray.length() > 0) {
                str = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logInfo("str:" + str);
        return str;
    }

    public static Drawable base64ToDrawable(String encode) {
        Drawable drawable = null;
        // Strings shorter than 10 characters give null. If the decoded bytes are not an image,
        // decodeByteArray returns null, and the drawable wraps no bitmap.
        if (encode != null && encode.length() >= 10) {
            byte[] decodedBytes = Base64.decode(encode.getBytes(), Base64.DEFAULT);
            if (decodedBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    /**
     * 获取当前电池容量，0~100
     */
    public static int getBatteryCapacity(Context context) {
        int capacity = 0;
        if (context != null) {
            try {
                // Below Lollipop, or with a null context or service, the result stays 0, which
                // reads the same as an empty battery.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
                    if (batteryManager != null) {
                        capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    } else {
                        capacity = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return capacity;
    }

}
