create grain s1 version '1.0';

create table header(
  id int not null primary key
);

create table line(
  id int not null,
  header_id int not null,
  constraint pk_line primary key (id, header_id)
);

create materialized view linecount as
  select header_id, count(*) as line_count
  from line
  group by header_id;
