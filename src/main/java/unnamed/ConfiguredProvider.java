/*
 * Flow operator that passes its arguments to FlowOperator and returns the wrapped o20 flow.
 */
package unnamed;

public final class ConfiguredProvider extends FlowOperator {
	public ConfiguredProvider(o20 flow, CoroutineContext2 context, int capacity, ChannelOverflow onBufferOverflow) {
		super(flow, context, capacity, onBufferOverflow);
	}

	@Override
	public final o20 getFlow() {
		return this.flow;
	}
}
