package selvevio.yamus.autoplay.clone;

public class Logger extends Log {
}
