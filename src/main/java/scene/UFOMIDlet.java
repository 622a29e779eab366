/*
 * On launch, builds a SceneLoader, registers it with SceneRegistry, then sets its state to 0.
 */
package scene;

import com.dynamics.common.CommonMIDlet;

import unnamed.SceneLoader;

public class UFOMIDlet extends CommonMIDlet {

    @Override
    public void onLaunch() {
        SceneLoader loader = new SceneLoader();
        SceneRegistry.register(loader);

        // 进入 0 号场景
        loader.setState((short) 0);
    }
}
