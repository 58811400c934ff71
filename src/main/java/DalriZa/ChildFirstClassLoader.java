/*
 * Loads classes child-first: a name is looked up among classes already loaded, then in this
 * loader's own URLs, and only when both miss is it handed to the normal parent-delegating lookup.
 */
package DalriZa;

import java.net.URL;
import java.net.URLClassLoader;

final class ChildFirstClassLoader extends URLClassLoader {
   ChildFirstClassLoader(URL[] urls, ClassLoader parent) {
      super(urls, parent);
   }

   @Override
   public final Class<?> loadClass(String name, boolean resolve)
      throws ClassNotFoundException {
      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
         int i = name.lastIndexOf('.');
         if (i != -1) {
            sm.checkPackageAccess(name.substring(0, i));
         }
      }
      Class<?> c;
      // The per-name lock keeps two threads from both finding and defining the same class.
      synchronized (getClassLoadingLock(name)) {
         c = findLoadedClass(name);
         if (c == null) {
            try {
               c = findClass(name);
            } catch (ClassNotFoundException e) {
               // Ignore -- this just didn't work.
            }
         }
         if (c == null) {
            c = super.loadClass(name, resolve);
         }
      }
      return c;
   }
}
