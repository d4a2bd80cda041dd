/*
 * Stand-in for the device's activity manager. getDefault() hands out an IActivityManager whose
 * broadcastIntent prints each broadcast on stdout: its action, sticky or not, the user id, then
 * every extra by its own toString, one a line, by key. Any other method throws
 * UnsupportedOperationException.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.TreeSet;

public abstract class ActivityManagerNative {
    private static final InvocationHandler PRINTER = new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (!method.getName().equals("broadcastIntent")) {
                throw new UnsupportedOperationException(method.getName());
            }
            // broadcastIntent(caller, intent, resolvedType, resultTo, resultCode, resultData,
            //                 map, requiredPermission, appOp, serialized, sticky, userId)
            Intent intent = (Intent) args[1];
            System.out.println("broadcast " + intent.getAction() + " sticky=" + args[10] + " user=" + args[11]);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : new TreeSet<String>(extras.keySet())) {
                    System.out.println("  " + key + "=" + extras.get(key));
                }
            }
            return 0;
        }
    };

    public static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, PRINTER);
    }
}
