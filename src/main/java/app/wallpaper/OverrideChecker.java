/*
 * Background thread that uses reflection to report methods overriding or implementing an inherited
 * public method. For each class named in classNames, it checks every declared method against the
 * direct superclass and each directly implemented interface, and logs an error for each match
 * whose name is not listed in ignoredMethodNames. ApplicationStatus.onCreate starts it as a daemon
 * thread when the check_ui_thread switch is on.
 */
package app.wallpaper;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

class OverrideChecker extends Thread {

    private Logger logger;
    private String[] classNames = new String[]{};
    /**
     * Entries are compared with the text between the last space and "(" of Method.toString(),
     * which is the class-qualified name: "public void a.B.run()" gives "a.B.run".
     */
    private String[] ignoredMethodNames = new String[]{};

    OverrideChecker() {
        this.logger = LoggerFactory.getLogger(OverrideChecker.class);
    }

    @Override
    public void run() {
        Set<String> ignoredMethods = new HashSet<String>();
        for (String ignoredClassName : ignoredMethodNames) {
            ignoredMethods.add(ignoredClassName);
        }
        for (String className : classNames) {

            try {
                Class<?> classz = Class.forName(className);
                for (Method method : classz.getDeclaredMethods()) {
                    Class superClass = classz.getSuperclass();
                    if (superClass != null) {
                        try {
                            // getMethod finds only public methods, inherited ones included, so
                            // protected or package-private overrides are not reported;
                            // NoSuchMethodException means no match and is ignored.
                            superClass.getMethod(method.getName(),
                                    method.getParameterTypes());
                            String methodName = method.toString();
                            int bracketIndex = methodName.indexOf("(");
                            int dotIndex = methodName.lastIndexOf(" ", bracketIndex);
                            String simpleMethodName = methodName.substring(dotIndex + 1,
                                    bracketIndex);
                            if (ignoredMethods.contains(simpleMethodName) == false) {
                                logger.error(LogOwner.nibaogang, methodName);
                            }
                        } catch (NoSuchMethodException e) {
                        }
                    }
                    // Only interfaces the class lists directly are checked, not those of its
                    // superclasses; a method that matches both the superclass and an interface is
                    // logged twice.
                    for (Class interfaceClass : classz.getInterfaces()) {
                        try {
                            interfaceClass.getMethod(method.getName(),
                                    method.getParameterTypes());
                            String methodName = method.toString();
                            int bracketIndex = methodName.indexOf("(");
                            int dotIndex = methodName.lastIndexOf(" ", bracketIndex);
                            String simpleMethodName = methodName.substring(dotIndex + 1,
                                    bracketIndex);
                            if (ignoredMethods.contains(simpleMethodName) == false) {
                                logger.error(LogOwner.nibaogang, methodName);
                            }
                        } catch (NoSuchMethodException e) {
                        }
                    }
                }
            } catch (Exception e) {
                // A class that cannot be loaded or inspected is logged, and the loop moves on to
                // the next name.
                logger.error(LogOwner.nibaogang, "", e);
            }
        }
    }

}
