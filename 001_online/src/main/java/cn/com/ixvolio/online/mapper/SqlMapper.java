package cn.com.ixvolio.online.mapper;

/**
 * Marker with no methods; every mapper here extends it as a common type.
 */
public interface SqlMapper {
    // mapper 标识接口
}
