/*
 * Data bean for a magazine source whose fields carry short BeanField key names and whose extra
 * data is the magazine source type.
 */
package app.wallpaper;

import java.util.ArrayList;
import java.util.List;

public class MagazineSource extends AnnotatedBean {

    @BeanField( name = "i" )
    private String id;

    @BeanField( name = "n" )
    private String name;

    @BeanField( name = "e" )
    private String enabled;

    @BeanField( name = "s" )
    private String sequence;

    @BeanField( name = "sl" )
    private List source_list = new ArrayList();

    @Override
    public ExtraData getExtraData() {
        return ExtraData.magazine_source_type_data;
    }
}
