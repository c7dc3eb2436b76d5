package selvevio.yamus.autoplay.clone;

/**
 * The CPU settings under the name ActionEdit uses for them; everything is in ValueRanges.
 */
public class Cpu extends ValueRanges {
}
