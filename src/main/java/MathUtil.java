class MathUtil {

    // integer square root of a non-negative int: the largest root with root * root <= n
    static int sqrt(int n) {
        int root = 0;
        for (int bit = 1 << 30; bit > 0; bit >>= 2) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }
}
