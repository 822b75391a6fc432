package app.wallpaper;

/**
 * The kind of a bean, as its getExtraData() reports it; AnnotatedBean.getBeanName gives its name.
 */
public enum ExtraData {
    file,
    wallpaper_resource,
    wallpaper_source,
    magazine_source_type_data,
    wallpaper_item,
    wallpaper_local
}
