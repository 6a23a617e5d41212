// Stand-in for the GPU behind GL10 (a device the host has not got): every GL call answers a default
// (0, false, null) and draws nothing; glGenTextures fills its array with fresh ids.
package javax.microedition.khronos.opengles;

import java.lang.reflect.Proxy;

public class GL10Stub {
	private static int nextId = 1;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10Stub.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// Ids come from one counter shared by every proxy, unlike GL, whose texture
					// names belong to a context.
					if (name.equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							ids[(Integer) args[2] + i] = fresh();
						return null;
					}
					if (name.equals("equals"))
						return proxy == args[0];
					if (name.equals("hashCode"))
						return System.identityHashCode(proxy);
					if (name.equals("toString"))
						return "GL10Stub";
					Class<?> r = method.getReturnType();
					if (r == boolean.class)
						return false;
					if (r == int.class)
						return 0;
					if (r == float.class)
						return 0f;
					return null;
				});
	}

	private static synchronized int fresh() {
		return nextId++;
	}
}
