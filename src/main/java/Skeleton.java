/**
 * An empty package-private final class; it declares no members.
 */
final class Skeleton
{
}
