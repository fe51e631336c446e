// Stand-in for the host platform: a search over a data store's records. The readers' findString
// does the matching.
package danger.app;

public class DataFinder {
    public DataFinder(DataStore store, DataRecord record) {
    }
}
