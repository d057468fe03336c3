/*
 * Realm record of a film roll: its flags and the timestamps of its life. finish marks the roll
 * complete and schedules development one day later. isValidDevelopmentTime tells whether that date
 * still lies ahead. develop only raises the developed flag and never checks the clock. The end
 * date, first picture url and redevelopment dates are set from outside.
 */
package camera.mujji.vintage.effect.digital.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A roll of film. redeveloped is null until a redevelopment is asked for, false while it runs and
 * true once done.
 */
public class Film extends RealmObject {
    /**
     * How long a finished film takes to develop.
     */
    public static final long DEVELOPMENT_TIME = 24 * 60 * 60 * 1000L;

    /**
     * The no-argument constructor, which Realm uses, leaves the id null.
     */
    @PrimaryKey
    private Long id;
    private Date creationDate;
    private boolean finished;
    private boolean developed;
    private Boolean redeveloped;
    private String firstPictureUrl;
    /**
     * Set by finish only if it is still null, so an end date set earlier survives finishing.
     */
    private Date endDate;
    /**
     * finish sets it to 86,400,000 ms, one day, after the moment of finishing.
     */
    private Date developmentDate;
    private Date redevelopmentInitDate;
    private Date redevelopmentDate;

    /**
     * Needed by Realm to create instances. Every field keeps its default.
     */
    public Film() {
    }

    /**
     * The id is the creation time in milliseconds.
     */
    public Film(Date creationDate) {
        this.id = creationDate.getTime();
        this.creationDate = creationDate;
    }

    /**
     * Completes the roll: it ends now unless an end date is set, and develops DEVELOPMENT_TIME
     * from now.
     */
    public void finish() {
        finished = true;
        Date now = new Date();
        if (endDate == null) {
            endDate = now;
        }
        // Counted from the moment of finishing, not from endDate, even when a preset endDate is
        // older.
        developmentDate = new Date(now.getTime() + DEVELOPMENT_TIME);
    }

    public void develop() {
        // Doesn't look at developmentDate. Whoever calls it decides when development is due.
        developed = true;
    }

    /**
     * True while the development date is set and has not passed yet.
     */
    public boolean isValidDevelopmentTime() {
        // Finished at 10:00, this gives true until 10:00 the next day. Before finish it gives
        // false, because the date is null.
        return developmentDate != null && developmentDate.after(new Date());
    }

    public Long getId() {
        return id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public boolean isDeveloped() {
        return developed;
    }

    public void setDeveloped(boolean developed) {
        this.developed = developed;
    }

    public Boolean getRedeveloped() {
        return redeveloped;
    }

    public void setRedeveloped(Boolean redeveloped) {
        this.redeveloped = redeveloped;
    }

    public void setFirstPictureUrl(String firstPictureUrl) {
        this.firstPictureUrl = firstPictureUrl;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getDevelopmentDate() {
        return developmentDate;
    }

    public Date getRedevelopmentInitDate() {
        return redevelopmentInitDate;
    }

    public void setRedevelopmentInitDate(Date redevelopmentInitDate) {
        this.redevelopmentInitDate = redevelopmentInitDate;
    }

    public void setRedevelopmentDate(Date redevelopmentDate) {
        this.redevelopmentDate = redevelopmentDate;
    }
}
