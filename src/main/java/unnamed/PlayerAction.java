package unnamed;

abstract class PlayerAction {
    final AudioPlayer owner;
    private final Object lock;
    private final String name;
    private volatile boolean signaled;

    protected PlayerAction(AudioPlayer owner, String name) {
        this.owner = owner;
        this.lock = new Object();
        this.name = name;
    }

    private void log(String msg) {
    }

    public void signal() {
        this.log("notifier is acquiring lock");

        try {
            synchronized (this.lock) {
                // The flag is set before notifyAll under the same lock, so a waiter that checks it
                // under that lock cannot miss the signal.
                this.signaled = true;
                this.lock.notifyAll();
            }
        } finally {
            this.log("notifier released lock");
        }

    }
}
