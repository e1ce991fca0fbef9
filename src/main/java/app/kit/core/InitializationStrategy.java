package app.kit.core;

/**
 * Decides how a target's kits are started.
 */
public interface InitializationStrategy<T> {

    void initialize(T target);

    /**
     * Hands every kit the application context and runs its onStart on Fabric's executor.
     */
    InitializationStrategy<Fabric> DEFAULT = new InitializationStrategy<Fabric>() {
        @Override
        public void initialize(Fabric fabric) {
            for (final Kit kit : fabric.kits.values()) {
                kit.context = fabric.context;
                fabric.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        kit.onStart();
                    }
                });
            }
        }
    };

}
