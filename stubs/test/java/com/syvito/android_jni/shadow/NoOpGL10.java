// Stand-in for a device's OpenGL ES 1.0 context (GL10) in tests: every call does nothing and
// returns 0/false/null, so the renderer's callbacks can be called as GLSurfaceView would.
package com.syvito.android_jni.shadow;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class NoOpGL10 {

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// glGetString falls through to null, where a device's GL context returns
						// its vendor, renderer or version text.
						Class<?> type = method.getReturnType();
						if (method.getName().equals("equals")) {
							return proxy == args[0];
						} else if (method.getName().equals("hashCode")) {
							return System.identityHashCode(proxy);
						} else if (method.getName().equals("toString")) {
							return "NoOpGL10";
						} else if (type == boolean.class) {
							return false;
						} else if (type == int.class) {
							return 0;
						}
						// GL10 has only void, int and boolean methods (and String glGetString)
						return null;
					}
				});
	}
}
