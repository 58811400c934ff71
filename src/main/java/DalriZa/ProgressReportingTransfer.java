package DalriZa;

import java.util.Vector;

/**
 * Transfer that rejects a few unsupported config properties and forwards
 * progress and event notifications to its delegate, when the delegate is a
 * {@link ProgressListenerCallback}.
 */
public class ProgressReportingTransfer extends AbstractTransfer<TransferOptions, Object, TransferSettings> {

	private Vector listenersA;
	private Vector listenersB;
	private Vector listenersC;
	// Receives progress and event notifications
	private ProgressListenerCallback progressListener;

	/**
	 * @param delegate  receives progress notifications if it implements {@code ProgressListenerCallback}
	 * @param options   transfer options
	 */
	public ProgressReportingTransfer(Object delegate, Object options) {
		// 7 is passed through to AbstractTransfer unchanged.
		super(delegate, options, 7);
		this.listenersA = new Vector();
		this.listenersB = new Vector();
		this.listenersC = new Vector();
		this.progressListener = null;
		// Any delegate that does not implement the callback leaves progressListener null, and
		// notifications are then dropped.
		if (delegate instanceof ProgressListenerCallback) {
			this.progressListener = (ProgressListenerCallback) delegate;
		}
	}

	/** Creates a new {@link TransferSettings} instance. */
	@Override
	protected TransferSettings createConfig() {
		return new TransferSettings();
	}

	@Override
	protected Vector getListenersA() {
		// Each getter recreates its list if the field has been set to null, so callers never
		// receive null.
		if (this.listenersA == null) {
			this.listenersA = new Vector();
		}
		return this.listenersA;
	}

	@Override
	protected Vector getListenersB() {
		if (this.listenersB == null) {
			this.listenersB = new Vector();
		}
		return this.listenersB;
	}

	@Override
	protected Vector getListenersC() {
		if (this.listenersC == null) {
			this.listenersC = new Vector();
		}
		return this.listenersC;
	}

	@Override
	protected String checkConfigProperty(ConfigProperty property) throws PgpException {
		// These five names are rejected with error 202 as unknown before the base class checks the
		// property.
		if (property.matches("EnableTransferAcceleration") || property.matches("UseTransferAcceleration") || property.matches("ProductToken") || property.matches("UserToken") || property.matches("UseServerSideEncryption")) {
			throw new PgpException(202, "Unknown config property name \"" + property.getName() + "\".");
		}
		return super.checkConfigProperty(property);
	}

	/** Forwards progress notifications to the listener, if any. */
	@Override
	public void onProgress(int lineNumber, int totalBytes, boolean[] isLongRunning) {
		// With no listener this is a no-op.
		if (this.progressListener != null) {
			this.progressListener.onProgress(lineNumber, totalBytes, isLongRunning);
		}
	}

	/** Forwards transfer events to the listener, if any. */
	@Override
	public void onEvent(int rowsRead, String logicalFormat, String eventType, long eventTimeMillis, String eventSourceA, String eventSourceB, String eventSourceC) {
		if (this.progressListener != null) {
			this.progressListener.onEvent(rowsRead, logicalFormat, eventType, eventTimeMillis, eventSourceA, eventSourceB, eventSourceC);
		}
	}
}
