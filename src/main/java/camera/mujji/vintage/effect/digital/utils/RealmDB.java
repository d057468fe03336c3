/*
 * Wraps one Realm instance holding Film, Picture and PictureSettings records and gives the app its
 * queries and writes. The context constructor initialises Realm, installs a lazily built
 * configuration (schema version 8 with RealmMigrationClass) as the default, and opens the default
 * instance. Queries return results of that instance, so they are only usable while it is open.
 * Single-record writes open and commit their own transaction, while
 * removeFilmPicturesInTransaction, changeFilmCover and removeFilm modify managed objects without
 * one, so callers wrap them, for example in update.
 */
package camera.mujji.vintage.effect.digital.utils;

import android.content.Context;

import camera.mujji.vintage.effect.digital.main.fragments.PictureDetailsFragment;
import camera.mujji.vintage.effect.digital.models.Film;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RealmDB {
    /**
     * Built once by getConfiguration and reused by copyIntance and reInit.
     */
    private RealmConfiguration realmConfiguration;

    public RealmDB(Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(getConfiguration());
        this.realm = Realm.getDefaultInstance();
    }

    /**
     * Opens a separate Realm instance on the same configuration and wraps it through the Realm
     * constructor. The caller owns it and must close it.
     */
    public RealmDB copyIntance() {
        return new RealmDB(Realm.getInstance(getConfiguration()));
    }

    private RealmConfiguration getConfiguration() {
        if (realmConfiguration == null)
            realmConfiguration = new RealmConfiguration.Builder().schemaVersion(8).migration(new RealmMigrationClass()).build();
        return realmConfiguration;
    }

    private Realm realm;

    public RealmDB(Realm realm) {
        this.realm = realm;
    }

    public Collection<? extends Film> getFilmList(int offset) {
        return realm.where(Film.class).findAll();
    }

    public RealmResults<Picture> getPictureList() {
        // Newest first by creationDate. The same order is used by getDevelopedFilms,
        // getAllFilmsWithPictures and changeFilmCover.
        return realm.where(Picture.class).findAllSorted("creationDate", Sort.DESCENDING);
    }

    public void close() {
        realm.close();
    }

    /**
     * copyToRealmOrUpdate matches on the primary key, so an existing picture with the same id is
     * overwritten rather than duplicated.
     */
    public void createPicture(Picture picture) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(picture);
        realm.commitTransaction();
    }

    public void createPictureSettings(PictureSettings pictureSettings) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(pictureSettings);
        realm.commitTransaction();
    }

    public Film getFilm(Long filmId) {
        return realm.where(Film.class).equalTo("id", filmId).findFirst();
    }

    /**
     * Returns the managed copy rather than the unmanaged filmObject, so the caller's later edits
     * go to the stored record, inside a transaction.
     */
    public Film createFilm() {
        realm.beginTransaction();
        Film filmObject = new Film(new Date());
        Film film = realm.copyToRealm(filmObject);
        realm.commitTransaction();
        return film;
    }

    /**
     * Runs the action between begin and commit, so every change it makes to managed objects is
     * saved in one transaction.
     */
    public void update(OnBaseAction onBaseAction) {
        realm.beginTransaction();
        onBaseAction.onAction();
        realm.commitTransaction();
    }

    public RealmResults<Film> getDevelopedFilms() {
        return realm.where(Film.class).equalTo("developed", true).findAllSorted("creationDate", Sort.DESCENDING);
    }

    /**
     * A film counts as having pictures only when firstPictureUrl is non-null; changeFilmCover
     * writes an empty string rather than null, so such a film still matches.
     */
    public List<Film> getAllFilmsWithPictures() {
        return realm.where(Film.class).isNotNull("firstPictureUrl").findAllSorted("creationDate", Sort.DESCENDING);
    }

    /**
     * Selects finished, undeveloped films whose redeveloped flag is false or unset. If the query
     * throws, the stack trace is printed and an empty list is returned.
     */
    public List<Film> getFilmListUnderAnyDevelopment() {
        List<Film> list;
        try {
            list = realm.where(Film.class)
                    .equalTo("developed", false)
                    .equalTo("finished", true)
                    .beginGroup()
                    .equalTo("redeveloped", false)
                    .or()
                    .isNull("redeveloped")
                    .endGroup()
                    .findAll();
        } catch (Exception exeption) {
            System.out.println(exeption.getStackTrace());
            list = new ArrayList<>();
        }
        return list;

    }

    /**
     * Narrower than getFilmListUnderAnyDevelopment: it keeps only films whose redeveloped flag is
     * null, so films with it set to false are left out.
     */
    public List<Film> getFilmListUnderDevelopment() {
        List<Film> list;
        try {
            list = realm.where(Film.class)
                    .equalTo("developed", false)
                    .equalTo("finished", true)
                    .isNull("redeveloped")
                    .findAll();
        } catch (Exception exeption) {
            System.out.println(exeption.getStackTrace());
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * The lookup runs outside a transaction, and a transaction is opened only when the id exists;
     * an unknown id does nothing.
     */
    public void removePisture(Long pictureId) {
        Picture picture = realm.where(Picture.class).equalTo("id", pictureId).findFirst();
        if (picture != null) {
            realm.beginTransaction();
            picture.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Opens no transaction itself, so the caller must already be inside one. For each picture of
     * the film, its file is removed through PictureDetailsFragment before its record is deleted.
     */
    public void removeFilmPicturesInTransaction(Long id) {
        List<Picture> items = realm.where(Picture.class).equalTo("filmId", id).findAll();

        for (Picture item : items) {
            PictureDetailsFragment.removeFileFromOS(item.getUrl());
            item.deleteFromRealm();
        }
    }

    /**
     * Sets the film's cover to the url of its newest picture. For example, with pictures created
     * at t1 and t2, where t2 is later, the url of the t2 picture is chosen. With no pictures the
     * cover becomes "". The change is made on a managed film, so the caller must hold a
     * transaction.
     */
    public String changeFilmCover(Long filmId) {
        Film film = getFilm(filmId);
        List<Picture> pictures = realm.where(Picture.class).equalTo("filmId", filmId)
                .findAllSorted("creationDate", Sort.DESCENDING);
        String newCover = "";
        if (pictures.size() > 0) {
            newCover = pictures.get(0).getUrl();
        }
        film.setFirstPictureUrl(newCover);
        return newCover;
    }

    /**
     * An unknown id does nothing. Deletion needs a surrounding transaction, as in update.
     */
    public void removeFilm(Long filmId) {
        Film film = getFilm(filmId);

        if (film != null)
            film.deleteFromRealm();
    }

    /**
     * Returns the largest stored id plus one, for example 42 when the maximum is 41. When no
     * picture exists, max returns null and a fixed starting id is used instead.
     */
    public synchronized Long getNextPictureId() {
        Number idNumber = realm.where(Picture.class).max("id");
        return idNumber == null ? 1234567890 : idNumber.longValue() + 1;
    }

    /**
     * Reports false once close has been called on the wrapped instance; reInit then opens a new
     * one.
     */
    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * Replaces the wrapped instance with a fresh one built from the stored configuration.
     */
    public void reInit() {
        realm = Realm.getInstance(realmConfiguration);
    }

    public Realm getRealm() {
        return realm;
    }

    public List<Film> getNotFinishedFilms() {
        return realm.where(Film.class).equalTo("finished", false).findAll();
    }

    /**
     * Matches redeveloped == false only; films with the flag unset are not included.
     */
    public List<Film> getFilmsInRedevelopment() {
        return realm.where(Film.class).equalTo("redeveloped", false).findAll();
    }

    public List<Picture> getPicturesByFilm(Long filmId) {
        return realm.where(Picture.class).equalTo("filmId", filmId).findAll();
    }

    /**
     * count returns a primitive long, which is boxed into the Long return value.
     */
    public Long getPictureCountByFilm(Long id) {
        return realm.where(Picture.class).equalTo("filmId", id).count();
    }

    public Picture getPicture(Long pictureId) {
        return realm.where(Picture.class).equalTo("id", pictureId).findFirst();
    }

    public PictureSettings getPictureSettings(Long picturId) {
        return realm.where(PictureSettings.class).equalTo("id", picturId).findFirst();
    }
}
