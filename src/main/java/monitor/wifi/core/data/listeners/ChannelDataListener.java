/*
 * Presenters call onDataUpdate with each new chart result of type T.
 */
package monitor.wifi.core.data.listeners;

public interface ChannelDataListener<T> {
    void onDataUpdate(T data);
}
