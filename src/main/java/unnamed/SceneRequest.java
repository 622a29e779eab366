package unnamed;

/** GameEngine's pending scene request; none is ever made. */
class SceneRequest {
}
