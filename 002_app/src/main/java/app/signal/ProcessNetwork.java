package app.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of signal workers connected output to input, which are initialized, started and awaited
 * together.
 */
public class ProcessNetwork {
    private String name;
    private List workers = new ArrayList();
    /** Connections not made yet: {source, output name, destination, input name}. */
    private List connections = new ArrayList();

    public ProcessNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Workers are initialized and started in the order they are added, so a source is added
     * before the workers that read it.
     */
    public void add(SignalWorker worker) {
        workers.add(worker);
    }

    /**
     * The output of a worker exists only once it is initialized, so the connection is made when
     * the network is initialized.
     */
    public void connect(SignalWorker source, String output, SignalWorker destination, String input) {
        connections.add(new Object[] {source, output, destination, input});
    }

    public void initialize() {
        for (Iterator w = workers.iterator(); w.hasNext(); ) {
            SignalWorker worker = (SignalWorker) w.next();
            for (Iterator c = connections.iterator(); c.hasNext(); ) {
                Object[] connection = (Object[]) c.next();
                if (connection[2] == worker) {
                    Signal signal = ((SignalWorker) connection[0]).lookupTable((String) connection[1]).getOutput();
                    worker.findFilter((String) connection[3]).connect(signal);
                    c.remove();
                }
            }
            worker.initialize();
        }
    }

    /**
     * Prepares every worker before any starts, so each reader is in place before its source
     * writes.
     */
    public void start() {
        for (Iterator w = workers.iterator(); w.hasNext(); )
            ((SignalWorker) w.next()).prepare();
        for (Iterator w = workers.iterator(); w.hasNext(); )
            ((SignalWorker) w.next()).startThreads();
    }

    public void await() throws InterruptedException {
        for (Iterator w = workers.iterator(); w.hasNext(); )
            ((SignalWorker) w.next()).await();
    }
}
