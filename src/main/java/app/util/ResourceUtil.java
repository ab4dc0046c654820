/*
 * Resolves resource identifiers from their names at run time. getResourceId asks the context's
 * Resources for a name and type under the application's own package name, and each typed getter
 * only fixes the type string. The two deprecated styleable methods instead load the generated R
 * class by reflection, find its nested styleable class and read a static field from it. Lookup
 * failures are reported through the return value, 0, -1 or null, and the reflection methods catch
 * and print their checked exceptions.
 */
package app.util;

import android.content.Context;

/**
 * 获取资源
 *
 */
public class ResourceUtil {

    /**
     * 根据资源类型及名称返回资源Id
     * 
     * @param context
     * @param name 使用R.*.*中的第二个*，即对应的资源名称
     * @param type 使用R.*.*中的第一个*，*取值主要为anim,color,drawable,id,attr,string,style,array,menu,layout,xml,dimen
     *            ,animator .etc
     * @return 资源Id，context为null时为0
     */
    public static int getResourceId(Context context, String name, String type) {
        // A null context returns 0, the same value getIdentifier gives for an unknown name, so
        // callers cannot tell the two cases apart.
        if (context == null)
            return 0;
        // The package searched is the one the context reports, so the name must exist in that
        // package's resources.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getIdResource(Context context, String name) {
        // Type id holds view identifiers, the kind findViewById takes.
        return getResourceId(context, name, "id");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getAnimResource(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getDimenResource(Context context, String name) {
        return getResourceId(context, name, "dimen");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getStringResource(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getLayoutResource(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getDrawableResource(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getColorResource(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getMenuResource(Context context, String name) {
        return getResourceId(context, name, "menu");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getAttrResource(Context context, String name) {
        return getResourceId(context, name, "attr");
    }

    /**
     * @see #getResourceId(Context, String, String)
     */
    public static int getStyleResource(Context context, String name) {
        return getResourceId(context, name, "style");
    }
    
    /**
     * 获取Styleable
     * @param context
     * @param name 资源名称
     * @return
     * @deprecated 使用{@link android.content.res.TypedArray}中的getXX方法代替
     */
    @Deprecated
    public static int getStyleableField(Context context, String name) {
        // Stays -1 when the R class, its styleable class or the named field cannot be found or
        // read. The context is dereferenced without a null check, so unlike getResourceId it must
        // not be null.
        int result = -1;
        String packageName = context.getPackageName();
        try {
            // The generated R class is found by the runtime package name. If no such class exists,
            // the exception is printed and -1 is returned.
            Class<?> r = Class.forName(packageName + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                // Nested class names have the form package.R$type, so the part after the dollar
                // sign is compared; R$styleable matches.
                if (classes[i].getName().split("\\$")[1].equals("styleable")) {
                    desireClass = classes[i];
                    break;
                }
            }
            // The field is static, so the object passed to getInt is ignored; a missing name
            // raises NoSuchFieldException, which is caught and leaves -1.
            if (desireClass != null)
                result = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取Styleable数组
     * @param context
     * @param name 资源名称
     * @return
     * @deprecated 使用{@link android.content.res.TypedArray}来获取
     */
    @Deprecated
    public static int[] getStyleableArray(Context context, String name) {
        String packageName = context.getPackageName();
        // Stays null when no styleable class or field is found, or when the field's value is not
        // an array.
        int[] result = null;
        try {
            Class<?> r = Class.forName(packageName + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals("styleable")) {
                    desireClass = classes[i];
                    break;
                }
            }
            // The field is read up to three times: to test for null, to test that it holds an
            // array, and to return it.
            if (desireClass != null && desireClass.getField(name).get(desireClass) != null
                    && desireClass.getField(name).get(desireClass).getClass().isArray()) {
                result = (int[]) desireClass.getField(name).get(desireClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }


}
