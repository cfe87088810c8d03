/*
 * Builds system intents to install an APK file or uninstall a package, and copies a BaseModel
 * through Intent extras by reflection. putExtraModel stores the class name under "className" and
 * one extra per matched getter; getExtraModel reads that name, builds the model and feeds extras
 * back through matched setters, so values round-trip only where the derived names line up. Errors
 * in either method are logged and end the copy.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrelin.frame.models.BaseModel;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Intent工具类
 *
 */
public class IntentUtil {

    /**
     * 日志标签
     */
    private static final String TAG = "IntentUtil";

    /**
     * 安装apk
     *
     * @param context
     * @param infile
     */
    public static void installApk(Context context, File infile) {
        Intent openfile = new Intent("android.intent.action.VIEW");
        // Android requires this flag when startActivity is called from a context that is not an
        // Activity.
        openfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openfile.setDataAndType(Uri.fromFile(infile),
                "application/vnd.android.package-archive");
        context.startActivity(openfile);

    }

    /**
     * 卸载apk
     *
     * @param context
     * @param apkPackge
     */
    public static void uninstallApk(Context context, String apkPackge) {
        // The "package:" URI names the package the system delete screen should remove.
        Uri packageURI = Uri.parse("package:" + apkPackge);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * 在intent中放入模型
     *
     * @param intent
     * @param model
     */
    public static void putExtraModel(Intent intent, BaseModel model) {
        try {
            Class<?> modelClass = model.getClass();
            Method[] methods = modelClass.getMethods();

            intent.putExtra("className", modelClass.getName());
            for (Method method : methods) {
                String methodname = method.getName();
                // Names are matched anywhere, not only as prefixes, so inherited getClass and
                // getKey match too; getClass returns Class, which no branch below stores.
                if (methodname.indexOf("get") != -1 || methodname.indexOf("is") != -1) {
                    Class<?> reutrnType = method.getReturnType();
                    // getUserName gives extra "UserName" and isVip gives "Vip", the same names
                    // getExtraModel derives from setUserName and setVip.
                    String filedName = methodname.substring(3, methodname.length());
                    if (methodname.startsWith("is")) {
                        filedName = methodname.substring(2, methodname.length());

                    }
                    // No arguments are passed, so a matched method that needs parameters throws
                    // and the catch ends the remaining copy.
                    Object returnValue = method.invoke(model);
                    // Only String and the seven listed primitives are stored; other return types
                    // are read but dropped.
                    if (reutrnType == String.class) {
                        intent.putExtra(filedName, (String) returnValue);
                    } else if (reutrnType == char.class) {
                        intent.putExtra(filedName, (Character) returnValue);
                    } else if (reutrnType == boolean.class) {
                        intent.putExtra(filedName, (Boolean) returnValue);
                    } else if (reutrnType == int.class) {
                        intent.putExtra(filedName, (Integer) returnValue);
                    } else if (reutrnType == float.class) {
                        intent.putExtra(filedName, (Float) returnValue);
                    } else if (reutrnType == long.class) {
                        intent.putExtra(filedName, (Long) returnValue);
                    } else if (reutrnType == double.class) {
                        intent.putExtra(filedName, (Double) returnValue);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 从intent中取出模型
     *
     * @param intent
     * @return 返回模型
     */
    public static BaseModel getExtraModel(Intent intent) {
        BaseModel model = null;
        try {

            String className = intent.getStringExtra("className");
            // A missing "className" extra or an unknown class is caught below, and the method then
            // returns null.
            Class<?> classz = Class.forName(className);

            // The model class needs a public no-argument constructor.
            model = (BaseModel) classz.getConstructor().newInstance();
            Class<?> modelClass = model.getClass();
            Method[] methods = modelClass.getMethods();
            for (Method method : methods) {
                String methodname = method.getName();
                // Every public method with parameters whose name contains "set" is called with the extra named
                // after it. Absent extras give null, ' ', false or 0, and unlisted parameter types
                // get null.
                if (methodname.indexOf("set") != -1 && method.getParameterTypes().length > 0) {
                    Class<?>[] paramtypes = method.getParameterTypes();
                    // Only the first parameter type chooses the value, and invoke passes that
                    // single value.
                    Class<?> tempparamtype = paramtypes[0];
                    String filedName = methodname.substring(3, methodname.length());
                    Object value = null;
                    if (tempparamtype == String.class) {
                        value = intent.getStringExtra(filedName);
                    } else if (tempparamtype == char.class) {
                        value = intent.getCharExtra(filedName, ' ');
                    } else if (tempparamtype == boolean.class) {
                        value = intent.getBooleanExtra(filedName, false);
                    } else if (tempparamtype == int.class) {
                        value = intent.getIntExtra(filedName, 0);
                    } else if (tempparamtype == float.class) {
                        value = intent.getFloatExtra(filedName, 0);
                    } else if (tempparamtype == long.class) {
                        value = intent.getLongExtra(filedName, 0);
                    } else if (tempparamtype == double.class) {
                        value = intent.getDoubleExtra(filedName, 0);
                    }
                    method.invoke(model, value);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        // If a setter fails partway, the model comes back with only the setters called before it
        // applied.
        return model;
    }
}
