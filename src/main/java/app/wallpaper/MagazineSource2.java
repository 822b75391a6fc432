package app.wallpaper;

import java.util.ArrayList;
import java.util.List;

public class MagazineSource2 extends AnnotatedBean {

    /**
     * These keys are the names AnnotatedBean uses for the fields, so renaming one changes that
     * mapping.
     */
    @FieldKey( key = "i" )
    private String id;

    @FieldKey( key = "n" )
    private String name;

    @FieldKey( key = "e" )
    private String enabled;

    @FieldKey( key = "s" )
    private String sequence;

    @FieldKey( key = "sl" )
    private List source_list = new ArrayList();

    /**
     * Tags this bean as magazine_source_type_data.
     */
    @Override
    public ExtraData getDataType() {
        return ExtraData.magazine_source_type_data;
    }
}
