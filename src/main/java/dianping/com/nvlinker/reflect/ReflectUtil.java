/*
 * Creates objects and calls methods by name through reflection, turning every failure into a null
 * return plus, when NvLinker.debug is set, a warning log. Method lookup tries getDeclaredMethod
 * first, which finds members of any access declared on that exact class, then getMethod for public
 * ones including inherited, and setAccessible(true) allows private members to be called. A caller
 * cannot tell a failure from a method that returned null or from a void method.
 */
package dianping.com.nvlinker.reflect;

import android.util.Log;

import dianping.com.nvlinker.NvLinker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtil {


    /**
     * getDeclaredConstructor also finds private constructors; parameter types must match exactly,
     * so an int parameter needs int.class, not Integer.class.
     */
    public static Object newInstance(String clazzs, Class[] params, Object[] args) {
        Object ins = null;
        try {
            Class<?> clazz = Class.forName(clazzs);
            Constructor constructor = clazz.getDeclaredConstructor(params);
            constructor.setAccessible(true);
            ins = constructor.newInstance(args);
        } catch (Throwable e) {
            if (NvLinker.debug) {
                Log.w("nvlinker", "can't found " + clazzs);
            }
        }
        return ins;
    }


    public static Object invokeNoArg(Object instance, String method) {
        Object ret = null;
        try {
            Method m;
            try {
                // A method inherited from a superclass is not declared on the runtime class, so
                // this throws and the public lookup takes over; inherited non-public methods are
                // found by neither.
                m = instance.getClass().getDeclaredMethod(method);
            } catch (Exception e) {
                m = instance.getClass().getMethod(method);
            }
            m.setAccessible(true);
            ret = m.invoke(instance);
        } catch (Throwable e) {
            if (NvLinker.debug) {
                Log.w("nvlinker", "can't found " + e.getMessage());
            }
        }
        return ret;

    }

    public static Object invokeStaticNoArg(String className, String method) {
        Object ret = null;
        try {
            Class<?> clazz = Class.forName(className);
            Method m;
            try {
                m = clazz.getDeclaredMethod(method);
            } catch (Exception e) {
                m = clazz.getMethod(method);
            }
            m.setAccessible(true);
            // Static target, so invoke gets null as the instance.
            ret = m.invoke(null);
        } catch (Throwable e) {

            if (NvLinker.debug) {
                Log.w("nvlinker", "can't found " + e.getMessage());
            }
        }
        return ret;

    }


    public static Object invokeStatic(String className, String method, Class[] params, Object[] args) {
        Object ret = null;
        try {
            Class<?> clazz = Class.forName(className);
            Method m;
            try {
                m = clazz.getDeclaredMethod(method, params);
            } catch (Exception e) {
                m = clazz.getMethod(method, params);
            }
            m.setAccessible(true);
            ret = m.invoke(null, args);
        } catch (Throwable e) {
            if (NvLinker.debug) {
                Log.w("nvlinker", "can't found " + e.getMessage());
            }
        }
        return ret;

    }


    public static Object invoke(Object instance, String method, Class[] params, Object[] args) {
        Object ret = null;
        try {
            // A null instance throws here; the Throwable catch turns it into a null return like
            // any other failure.
            Class clazz = instance.getClass();
            Method m;
            try {
                m = clazz.getDeclaredMethod(method, params);
            } catch (Exception e) {
                m = clazz.getMethod(method, params);
            }
            m.setAccessible(true);
            ret = m.invoke(instance, args);
        } catch (Throwable e) {
            if (NvLinker.debug) {
                Log.w("nvlinker", "can't found " + e.getMessage());
            }
        }
        return ret;

    }
}
