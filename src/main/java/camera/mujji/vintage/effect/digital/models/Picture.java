/*
 * Realm record of one picture: the film it belongs to, its three file paths and its dates. It has
 * only getters and setters and holds no logic.
 */
package camera.mujji.vintage.effect.digital.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A stored picture of a film: url is the filtered file, urlNoFilter the unfiltered one. photoDate
 * is the EXIF date the photo was taken and may be null.
 */
public class Picture extends RealmObject {
    @PrimaryKey
    private Long id;
    /**
     * Holds the Film id as a plain value, not a Realm link.
     */
    private Long filmId;
    private String url;
    private String urlNoFilter;
    /**
     * May be null or empty. PictureAdapter then shows url, and ProcessPictureFragment writes no
     * thumbnail.
     */
    private String thumbnailUrl;
    private Date creationDate;
    private Date photoDate;
    /**
     * PictureAdapter uses it as Glide's cache signature. ProcessPictureFragment sets it to now
     * after rewriting the files.
     */
    private Date lastModifyDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilmId() {
        return filmId;
    }

    public void setFilmId(Long filmId) {
        this.filmId = filmId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlNoFilter() {
        return urlNoFilter;
    }

    public void setUrlNoFilter(String urlNoFilter) {
        this.urlNoFilter = urlNoFilter;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(Date photoDate) {
        this.photoDate = photoDate;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
