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

    /**
     * The action itself, run by execute once its PlayerAction2 check passes.
     */
    abstract void run();

    /**
     * Runs the action when the player's state allows it and waits until signal() is called. A
     * refused action returns at once.
     */
    public void execute() {
        this.log("caller is acquiring lock");

        try {
            synchronized (this.lock) {
                this.signaled = false;
                if (PlayerAction2.valueOf(this.name).check(this.owner)) {
                    this.run();
                    while (!this.signaled) {
                        this.lock.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
        } finally {
            this.log("caller released lock");
        }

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
