/*
 * Chains two bidirectional converters into one. Converting runs the first converter and then the
 * second (R to S to T). Reversing runs them in the opposite order (T to S to R). The source type
 * comes from the first converter and the target type from the second, so the composite reports the
 * types at the two ends of the chain.
 */
package com.apptimize;

public class ComposedConverter<R, S, T> implements BidirectionalConverter<R, T> {

    private BidirectionalConverter<R, S> firstConverter;
    private BidirectionalConverter<S, T> secondConverter;

    /**
     * Takes the outer converter first, in the same order as the static factory; only that factory
     * calls this constructor.
     */
    private ComposedConverter(BidirectionalConverter<S, T> secondConverter,
                              BidirectionalConverter<R, S> firstConverter) {
        this.secondConverter = secondConverter;
        this.firstConverter = firstConverter;
    }

    public static <R, S, T> ComposedConverter<R, S, T> compose(
            BidirectionalConverter<S, T> secondConverter,
            BidirectionalConverter<R, S> firstConverter) {
        return new ComposedConverter<R, S, T>(secondConverter, firstConverter);
    }

    @Override
    public T convert(R source) {
        return secondConverter.convert(firstConverter.convert(source));
    }

    @Override
    public R reverse(T target) {
        // The outer converter must be reversed first, so that its S result can feed the first
        // converter's reverse.
        return firstConverter.reverse(secondConverter.reverse(target));
    }

    @Override
    public Class<R> getSourceType() {
        return firstConverter.getSourceType();
    }

    @Override
    public Class<? extends T> getTargetType() {
        return secondConverter.getTargetType();
    }

}
