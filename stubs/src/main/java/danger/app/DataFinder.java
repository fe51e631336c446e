// Stand-in for the host platform: a search over a data store's records. The readers' findString
// does the matching; the finder keeps the store and a record to search with.
package danger.app;

public class DataFinder {
    final DataStore mStore;
    final DataRecord mRecord;

    public DataFinder(DataStore store, DataRecord record) {
        mStore = store;
        mRecord = record;
    }
}
