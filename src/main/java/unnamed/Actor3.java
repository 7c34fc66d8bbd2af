package unnamed;

public class Actor3 {
}
