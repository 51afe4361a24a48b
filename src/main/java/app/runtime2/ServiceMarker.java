package app.runtime2;

public interface ServiceMarker {
	/** The install state before any install ran (CodexUiState's default). */
	ServiceMarker Default = new ServiceMarker() {
		@Override
		public String toString() {
			return "Default";
		}
	};
}
