/*
 * Makes the loader current both in Stage's static field and in the engine; GameEngine's instance
 * must already exist when this is called.
 */
package scene;

import unnamed.GameEngine;
import unnamed.Stage;

/** Hands the scene loader to the engine. */
public class SceneRegistry {
    public static void register(Stage loader) {
        Stage.current = loader;
        GameEngine.getInstance().setScene(loader);
    }
}
