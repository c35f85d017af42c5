/*
 * Obtains device advertising identifiers through the MdidSdkHelper SDK and hands the OAID to an
 * advertising SDK class found by reflection. getDeviceIds loads a PEM certificate from assets
 * once, starts the SDK with this object as the listener, and calls onSupport itself with an empty
 * IdSupplierImpl for most failure codes. onSupport reads the identifiers, passes the OAID through
 * invokeputSDK and invokeMethod, and logs them. mContext is shared by these paths and is set at
 * the start of getDeviceIds, so getDeviceIds must run before any callback arrives.
 */
package com.xy.sdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @note 此示范代码是将oaid分装进广告SDK
 * @see #invokeputSDK(Context, String)
 */
public class MsaHelper implements IIdentifierListener {

    public static final String TAG = "MsaHelper"; // 日志标签

    // 在当前包名的assets目录下需要保存一份证书
    public static final String ASSET_FILE_NAME_CERT = "com.xygame.zsj.cert.pem"; // asset file 证书名

    public Context mContext;
    /**
     * Set true only after a successful InitCert; a failure leaves it false, so the asset is read
     * again and initialisation retried on the next getDeviceIds call.
     */
    private boolean isCertInit = false; // 证书是否已初始化

    /**
     * 加载msa相关native库
     * @note 需要把so库打包进apk中才会生效
     */
    public MsaHelper() {
        System.loadLibrary("nllvm1623827671");
    }


    /**
     * 获取设备广告id
     * @param context
     */
    public void getDeviceIds(Context context) {
        mContext = context;
        long timeStart = System.currentTimeMillis();
        if (!isCertInit) {
            String cert = loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT);
            isCertInit = MdidSdkHelper.InitCert(context, cert);
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        // The returned code selects a branch below; because this object is registered as the
        // listener, onSupport may later run on a worker thread and read mContext there.
        int nres = MdidSdkHelper.InitSdk(context, true, this);// 判断返回值确定结果
        long costTime = System.currentTimeMillis() - timeStart;
        Log.d(TAG, "call sdk time used(ms): " + costTime);
        // Lets the failure branches still reach onSupport and the OAID handoff; the 1008614,
        // 1008610 and unknown-code branches make no such call here.
        IdSupplier emptySupplier = new IdSupplierImpl();
        /*
         * 1008610：获取成功（同步）
         * 1008611：不支持的设备厂商
         * 1008612：不支持的设备
         * 1008613：加载配置文件出错
         * 1008614：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
         * 1008615：反射调用出错
         * 1008616：证书未初始化或校验未通过
         */
        if (nres == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(emptySupplier);
        } else if (nres == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(emptySupplier);
        } else if (nres == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(emptySupplier);
        } else if (nres == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(emptySupplier);
        } else if (nres == 1008614) {
            Log.i(TAG, "result delay (async)");
            //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
        } else if (nres == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(emptySupplier);
        } else if (nres == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + nres);
        }
    }

    /**
     * 根据supplier 接口，请查看{@link IdSupplier}
     * @param idSupplier 对象
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier returns before invokeputSDK, so no OAID is handed off in that case.
        if(idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        boolean isSupport = idSupplier.isSupported();
        boolean isLimit = idSupplier.isLimited();
        String oaid =  idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid =  idSupplier.getAAID();
        // MsaHelper中提供一个示例把oaid封装进广告sdk中
        invokeputSDK(mContext, oaid);
        Log.d(TAG, "onSupport: ids: \n" +
                "support: " + (isSupport ? "true" : "false") + "\n" +
                "limit: " + (isLimit ? "true" : "false") + "\n" +
                "OAID: " + oaid + "\n" +
                "VAID: " + vaid + "\n" +
                "AAID: " + aaid + "\n"
        );
    }

    /**
     * 从assets文件夹中加载指定名称资源
     * @param context
     * @param assetsFile 资源名称
     * @return 返回读取到的内容
     */
    public static String loadPemFromAssetFile(Context context, String assetsFile) {
        // Lines are decoded with the platform default charset and rejoined with '\n', so a file
        // "A\r\nB" yields "A\nB\n"; on any IOException the empty string is returned, and
        // getDeviceIds still passes it to InitCert.
        try (InputStream is = context.getAssets().open(assetsFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }


    /**
     * 示例：将oaid通过广告sdk的SDKOaidConfig类，封装进广告sdk
     * @param context
     * @param oaid 获取的oaid码值
     */
    private void invokeputSDK(Context context, String oaid) {
        try {
            // The target class is named only by string, so there is no compile-time reference; if
            // it is absent the stack trace is printed and the OAID is dropped.
            Class<?> cls = Class.forName("com.xy.sdk.mysdk.model.init.SDKOaidConfig");
            // Needs an accessible no-argument constructor, and each call creates a fresh instance.
            Object instance = cls.newInstance();
            Class[] params = {Context.class, String.class};
            Object[] args = {context, oaid};
            invokeMethod(instance, "putOIAD", params, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过反射调用方法
     * @param object 调用对象
     * @param methodName 方法名字
     * @param params 参数类型
     * @param args 参数值
     * @return 方法返回值，失败返回null
     */
    private Object invokeMethod(Object object, String methodName, Class[] params, Object[] args) {
        Class clazz = object.getClass();
        try {
            // getMethod finds only public methods, inherited ones included; any failure other than
            // the invoked method throwing falls to the retry below with getDeclaredMethod, which
            // also finds non-public methods but only those declared on the class itself.
            Method method = clazz.getMethod(methodName, params);
            method.setAccessible(true);
            return method.invoke(object, args);
        } catch (InvocationTargetException e) {
            // The method was found and ran; it is not run a second time.
            e.printStackTrace();
        } catch (Exception e) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, params);
                method.setAccessible(true);
                return method.invoke(object, args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null is returned both on failure and when the invoked method returns null or is void, so
        // a caller cannot tell these apart.
        return null;
    }

}
