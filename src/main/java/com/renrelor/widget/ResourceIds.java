/*
 * Integer resource identifiers grouped by kind in nested holder classes: drawables, strings, shape
 * values, attribute ids, and the attribute list with its indexes for AsyncImageView; nothing here
 * computes the values.
 */
package com.renrelor.widget;

@SuppressWarnings("all")
public final class ResourceIds
{
    public ResourceIds()
    {
    }
    
    public static final class DrawableResources
    {
        public static int ic_launcher = 0x7f020000;

        public DrawableResources()
        {
        }
    }


    public static final class StringResources
    {
        public static int app_name = 0x7f030000;

        public StringResources()
        {
        }
    }


    public static final class ShapeValues
    {
        public static int circle = 0x7f040000;
        public static int square = 0x7f040001;

        public ShapeValues()
        {
        }
    }


    public static final class AttributeIds
    {
        public static int defDrawable = 0x7f010001;
        public static int shape = 0x7f010000;

        public AttributeIds()
        {
        }
    }

    public static final class AsyncImageViewStyleable {

        /**
         * Entries are in attribute order: index 0 equals AttributeIds.shape and index 1 equals
         * AttributeIds.defDrawable. AsyncImageView_shape and AsyncImageView_defDrawable hold those
         * positions, so values read with this array are found at 0 and 1.
         */
        public static final int AsyncImageView[] = {
                0x7f010000,
                0x7f010001,
        };
        public static int AsyncImageView_shape = 0;
        public static int AsyncImageView_defDrawable = 1;

        public AsyncImageViewStyleable() {
        }
    }
}
