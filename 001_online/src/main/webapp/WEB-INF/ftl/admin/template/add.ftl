<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<#include "/admin/template/form.ftl">
<@l.page title="新增模板"><@tform tid=templateId!""/></@l.page>
