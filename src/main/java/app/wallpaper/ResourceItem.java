/*
 * Bean for one wallpaper resource whose fields carry @BeanField names. Scalar attributes are all
 * strings. image, thumbnail and script_file are MediaResource objects created with the bean, and
 * sub_data nests another item of the same type. WallpaperInfo matches type to find its preview and
 * background entries, and it gathers the image, thumbnail and script_file paths when listing
 * files. Apart from those getters and getType, the class is mostly setters.
 */
package app.wallpaper;

import java.util.HashMap;
import java.util.Map;

public class ResourceItem extends AnnotatedBean
{

    /**
     * WallpaperInfo compares this to the literals preview and background to pick images; a null
     * type matches neither.
     */
    @BeanField(name = "type")
    private String type = null;

    /**
     * type, key and interact start as explicit nulls, the same value the other string fields get
     * by default.
     */
    @BeanField(name = "key")
    private String key = null;

    @BeanField(name = "interact")
    private String interact = null;

    @BeanField(name = "id")
    private String id;

    @BeanField(name = "height")
    private String height;

    @BeanField(name = "width")
    private String width;

    @BeanField(name = "covered")
    private String covered;

    @BeanField(name = "edit")
    private String edit;

    @BeanField(name = "iscale")
    private String iscale;

    @BeanField(name = "screen")
    private String screen;

    @BeanField(name = "layer")
    private String layer;

    @BeanField(name = "hide")
    private String hide;

    @BeanField(name = "iRotation")
    private String iRotation;

    @BeanField(name = "posy")
    private String posy;

    @BeanField(name = "posx")
    private String posx;

    @BeanField(name = "tags")
    private String tags;

    /**
     * Because image and thumbnail are final, Java code cannot assign a different instance, and
     * getImage and getThumbnail return these objects.
     */
    @BeanField(name = "image")
    private final MediaResource image = new MediaResource();

    @BeanField(name = "thumbnail")
    private final MediaResource thumbnail = new MediaResource();

    @BeanField(name = "resid")
    private String resid;

    @BeanField(name = "localpath")
    private String localpath;

    @BeanField(name = "length")
    private String length;

    @BeanField(name = "param_type")
    private String param_type;

    @BeanField(name = "param_value")
    private String param_value;

    @BeanField(name = "app_package")
    private String app_package;

    @BeanField(name = "app_url")
    private String app_url;

    @BeanField(name = "enabled")
    private String enabled;

    @BeanField(name = "show_type")
    private String show_type;

    @BeanField(name = "script_tag")
    private String script_tag;

    @BeanField(name = "script_index")
    private String script_index;

    @BeanField(name = "sub_id")
    private String sub_id;

    @BeanField(name = "replace")
    private String replace;

    @BeanField(name = "lock_screen")
    private String lock_screen;

    @BeanField(name = "load_seq")
    private String load_seq;

    @BeanField(name = "touch_enable")
    private String touch_enable;

    @BeanField(name = "flash_edit")
    private String flash_edit;

    @BeanField(name = "limit")
    private String limit;

    @BeanField(name = "touch_full_screen")
    private String touch_full_screen;

    /**
     * Unlike image and thumbnail, this field is not final, but no setter here replaces it, and
     * getScriptFile returns it.
     */
    @BeanField(name = "script_file")
    private MediaResource script_file = new MediaResource();

    /**
     * paramMap and resourceMap are raw HashMaps with no accessors in this class.
     */
    @BeanField(name = "paramMap")
    private Map paramMap = new HashMap();

    @BeanField(name = "resourceMap")
    private Map resourceMap = new HashMap();

    /**
     * Same type as this class, so items can nest; it stays null unless filled.
     */
    @BeanField(name = "sub_data")
    private ResourceItem sub_data;

    public void setLimit(String limit)
    {
        this.limit = limit;
    }

    public MediaResource getScriptFile()
    {
        return this.script_file;
    }

    public void setHide(String hide)
    {
        this.hide = hide;
    }

    /**
     * Returns the held object, not a copy, so WallpaperInfo.getAllFiles sees whatever file path is
     * later set on it.
     */
    public MediaResource getImage()
    {
        return this.image;
    }

    public void setIRotation(String iRotation)
    {
        this.iRotation = iRotation;
    }

    public MediaResource getThumbnail()
    {
        return this.thumbnail;
    }

    /**
     * Setters take camelCase names but write the snake_case fields; for example, setFlashEdit
     * writes flash_edit.
     */
    public void setFlashEdit(String flashEdit)
    {
        this.flash_edit = flashEdit;
    }

    public String getType()
    {
        return this.type;
    }

    public void setLength(String length)
    {
        this.length = length;
    }

    public void setLocalpath(String localpath)
    {
        this.localpath = localpath;
    }

    /**
     * Returns wallpaper_resource, where WallpaperInfo returns wallpaper_source, so the two bean
     * kinds report different ExtraData.
     */
    @Override
    public ExtraData getExtraData()
    {
        return ExtraData.wallpaper_resource;
    }

    public void setParamType(String paramType)
    {
        this.param_type = paramType;
    }

    public void setParamValue(String paramValue)
    {
        this.param_value = paramValue;
    }

    public void setAppPackage(String appPackage)
    {
        this.app_package = appPackage;
    }

    public void setAppUrl(String appUrl)
    {
        this.app_url = appUrl;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setCovered(String covered)
    {
        this.covered = covered;
    }

    public void setEdit(String edit)
    {
        this.edit = edit;
    }

    public void setIscale(String iscale)
    {
        this.iscale = iscale;
    }

    public void setScreen(String screen)
    {
        this.screen = screen;
    }

    public void setLayer(String layer)
    {
        this.layer = layer;
    }

    public void setPosy(String posy)
    {
        this.posy = posy;
    }

    public void setPosx(String posx)
    {
        this.posx = posx;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setInteract(String interact)
    {
        this.interact = interact;
    }

    public void setResid(String resid)
    {
        this.resid = resid;
    }
}
