-- The message database that the UI pages read: captured messages, their annotations and HTTP headers.
CREATE TABLE IF NOT EXISTS messages (
    id           INT PRIMARY KEY,
    sess_id      VARCHAR(64),
    sequence     INT,
    capture_time BIGINT,
    body         CLOB,
    is_request   CHAR(1),
    top_line     VARCHAR(1024),
    svc_id       VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS notes (
    msg_id INT,
    note   VARCHAR(4096)
);

CREATE TABLE IF NOT EXISTS headers (
    msg_id INT,
    name   VARCHAR(256),
    val    VARCHAR(4096)
);
