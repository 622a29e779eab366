/*
 * Player action that rewinds the owner's media player to the start when run.
 */
package unnamed;

class InputReader extends PlayerAction {
    final AudioPlayer owner;

    InputReader(AudioPlayer owner, String name) {
        super(owner, name);
        this.owner = owner;
    }

    @Override
    void run() {
        owner.mediaPlayer.seekTo(0);
    }
}
