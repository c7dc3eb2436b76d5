package selvevio.yamus.autoplay.clone;

/**
 * Something configured by a code and a list of typed arguments: an action, an event, a state.
 * The argument types are 0 int, 1 string, 2 app, 3 bool, 4 image, 5 bundle.
 */
public interface HasArgs {
    int getCode();

    int getArgCount();

    int getArgType(int index);

    /**
     * The argument object at index, of the type getArgType gives.
     */
    Object getArg(int index);

    default IntArg getIntArg(int index) {
        return (IntArg) getArg(index);
    }

    default StringArg getStringArg(int index) {
        return (StringArg) getArg(index);
    }

    default AppArg getAppArg(int index) {
        return (AppArg) getArg(index);
    }

    default BoolArg getBoolArg(int index) {
        return (BoolArg) getArg(index);
    }

    default TaskIcon getImageArg(int index) {
        return (TaskIcon) getArg(index);
    }

    default BundleArg getBundleArg(int index) {
        return (BundleArg) getArg(index);
    }
}
