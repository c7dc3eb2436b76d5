package selvevio.yamus.autoplay.clone;

/**
 * Something configured by a code and a list of typed arguments: an action, an event, a state.
 * The argument types are 0 int, 1 string, 2 app, 3 bool, 4 image, 5 bundle.
 */
public interface HasArgs {
    int getCode();

    int getArgCount();

    int getArgType(int index);

    IntArg getIntArg(int index);

    StringArg getStringArg(int index);

    AppArg getAppArg(int index);

    BoolArg getBoolArg(int index);

    TaskIcon getImageArg(int index);

    BundleArg getBundleArg(int index);
}
