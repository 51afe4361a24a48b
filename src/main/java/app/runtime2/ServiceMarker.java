package app.runtime2;

public interface ServiceMarker {
}
