/*
 * FileProvider subclass with no added behaviour of its own.
 */
package camera.mujji.vintage.effect.digital;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
