create table EVENT_LOG (
	id integer not null generated always as identity primary key,
	request_url varchar(1000),
	request_body clob,
	mall_ind varchar(255),
	trx_type varchar(255),
	client_trx_id varchar(255),
	status varchar(255),
	error_msg clob,
	callback_url varchar(1000),
	last_updated timestamp,
	http_method varchar(10)
)
