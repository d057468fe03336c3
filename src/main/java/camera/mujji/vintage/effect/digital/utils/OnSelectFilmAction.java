/*
 * Selection callback carrying a film id, a picture id, a url and a Boolean flag.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnSelectFilmAction {
    void onSelect(Long filmId, Long pictureId, String url, Boolean actionFromImageView);
}
